/*
 * Builds text tabs for a horizontal tab bar, recolors them when one is selected, and works out how
 * far a HorizontalScrollView must scroll to show the selected tab fully. The value from
 * getScrollOffset is the horizontal distance that scrollBy passes to smoothScrollBy.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabBarHelper {
    public float textSize = 12f;
    public int textGravity = Gravity.CENTER;
    public int normalColor = Color.parseColor("#666666"), selectedColor = Color.parseColor("#3CB878");

    private Activity activity;

    public TabBarHelper(Activity activity) {
        this.activity = activity;
    }

    // 动态生成一个选项
    public TextView createTab(String tabName) {
        // 创建一个文本视图，将其作为选项
        TextView textView = new TextView(this.activity);
        AndroidUtils androidUtils = new AndroidUtils();


        // Padding on all four sides is textSize passed through dpToPx, so larger text also makes
        // each tab wider and taller.
        int padding = androidUtils.dpToPx(this.activity, textSize);

        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        // 设置选项的内边距
        textView.setPadding(padding, padding, padding, padding);

        // 设置选项的文本
        textView.setText(tabName);
        // 设置选项的文本大小
        textView.setTextSize(textSize);
        // 设置选项初始状态的颜色
        textView.setTextColor(normalColor);

        return textView;
    }

    /**
     * parent 选项的父 LinearLayout
     * 选中 targetIndex 选项，修改选项的颜色
     */
    public void selectTab(LinearLayout parent, String[] names, int targetIndex) {

        // Loops over names, not the parent's children, so parent must hold at least names.length
        // children, each a TextView; an out-of-range targetIndex leaves every tab in normalColor.
        for (int i = 0; i < names.length; i++) {

            if (i == targetIndex) {
                // 改变选项的颜色
                ((TextView) parent.getChildAt(i)).setTextColor(selectedColor);

            } else {
                ((TextView) parent.getChildAt(i)).setTextColor(normalColor);
            }
        }
    }

    // 水平滚动相关方法
    public int getScrollOffset(int totalWidth, LinearLayout tabBar, int selectedIndex) {
        // 检测这个选项的位置是否需要调整
        float tabWidth = tabBar.getChildAt(selectedIndex).getWidth();
        int tabCoord[] = new int[2];
        tabBar.getChildAt(selectedIndex).getLocationOnScreen(tabCoord);
        // These are on-screen coordinates, so totalWidth is compared against x measured from the
        // screen's left edge; e.g. a tab at x=300 that is 120 wide, with totalWidth 400, returns
        // 300+120-400 = 20, and a tab at x=-50 returns -50.
        int tabLeftOffset = tabCoord[0];
        // 选项已在目标视图边界之外
        if (tabLeftOffset < 0) {
            return tabLeftOffset;
        }

        // 选项的右边界已在目标视图的右边界之外
        if (tabLeftOffset + tabWidth > totalWidth) {
            return (int) (tabLeftOffset + tabWidth - totalWidth);
        }

        return 0;
    }

    // 水平滚动
    public void scrollBy(HorizontalScrollView scrollView, int value) {
        scrollView.smoothScrollBy(value, 0);
    }
}
