/*
 * Keeps the emoji indicator in step with the pager by checking the dot whose index matches the
 * selected page. Scroll events are ignored.
 */
package com.jalvitro.activity;

import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

class ExpressionPageListener implements ViewPager.OnPageChangeListener {

    final CreateSysMessageActivity activity;
    ExpressionPageListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int index) {
        ((RadioButton) activity.expressionIndicator.getChildAt(index)).setChecked(true);
    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPx) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
