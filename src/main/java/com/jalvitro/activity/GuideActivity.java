/*
 * Shows a full-screen, three-page guide built from image views in a ViewPager. Three radio buttons
 * track the current page, and a start button is shown only on the last page. Tapping start stores
 * "onceLogin" as true, opens the login screen and closes the guide. Setup also stores the
 * first-launch time once, and the page's start and end are reported to analytics under a fixed
 * name.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    /**
     * 进入登录页按钮
     */
    private Button startButton;

    /**
     * 页面指示索引Group
     */
    private RadioGroup pageIndicatorGroup;

    /**
     * 页面指示索引“1”
     */
    private RadioButton radioPage1;

    /**
     * 页面指示索引“2”
     */
    private RadioButton radioPage2;

    /**
     * 页面指示索引“3”
     */
    private RadioButton radioPage3;

    /**
     * 尚未保存时间时，将当前时间保存到SP中
     */
    private void saveFirstLaunchTime() {
        // A stored value of 0 means no time has been saved yet, so an existing value is never
        // overwritten.
        int lasTime = PreferenceHelper.getInt(getApplicationContext(), "last_saved_time", 0);
        if (lasTime == 0) {
            // Milliseconds divided by 1000 give Unix seconds, which are then truncated to int to
            // match how the value is stored.
            int currentTime = (int) (System.currentTimeMillis() / 1000L);
            PreferenceHelper.putInt(getApplicationContext(), "last_saved_time", currentTime);
            LogUtils.logInfo(GuideActivity.class, "保存最新消息获取时间");
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {

    }

    @Override
    public void initViews() {
        super.initViews();
        // 去除最上面的状态栏和电量栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_guide);

        startButton = (Button) findViewById(R.id.button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the login screen opens and the guide finishes.
                PreferenceHelper.putBoolean(GuideActivity.this, "onceLogin", true);

                Intent startBaseActivity = new Intent(GuideActivity.this, LoginActivity.class);
                startActivity(startBaseActivity);
                finish();
            }

        });
        startButton.setOnTouchListener(new ScaleTouchListener());
        pageIndicatorGroup = (RadioGroup) findViewById(R.id.rg);
        pageIndicatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        radioPage1 = (RadioButton) findViewById(R.id.rb1);
        radioPage2 = (RadioButton) findViewById(R.id.rb2);
        radioPage3 = (RadioButton) findViewById(R.id.rb3);
        // Only the first indicator is checked here. onPageSelected fires only when the page
        // changes, so the start button's visibility on the first page comes from the layout.
        radioPage1.setChecked(true);

        List<ImageView> pages = new ArrayList<ImageView>();
        ImageView guideFirst = new ImageView(this);
        guideFirst.setBackgroundResource(R.drawable.guide_1);
        ImageView guideSecond = new ImageView(this);
        guideSecond.setBackgroundResource(R.drawable.guide_2);
        ImageView guidethird = new ImageView(this);
        guidethird.setBackgroundResource(R.drawable.guide_3);

        pages.add(guideFirst);
        pages.add(guideSecond);
        pages.add(guidethird);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new GuidePagerAdapter(pages));
        // Positions 0 to 2 each check their own indicator; the start button is visible only at
        // position 2, and any other position changes nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    radioPage1.setChecked(true);
                    startButton.setVisibility(View.GONE);
                } else if (position == 1) {
                    radioPage2.setChecked(true);
                    startButton.setVisibility(View.GONE);
                } else if (position == 2) {
                    radioPage3.setChecked(true);
                    startButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the views are set up, and only writes on the first launch.
        saveFirstLaunchTime();
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    /**
     * Uses the prebuilt ImageViews themselves as page keys: instantiateItem adds a view and
     * returns that same instance, and isViewFromObject matches the two by identity.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        private List<ImageView> pages;

        public GuidePagerAdapter(List<ImageView> pages) {
            this.pages = pages;
        }

        /**
         * Removes the exact instance that was added, so the same view can be added again when the
         * page returns.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
