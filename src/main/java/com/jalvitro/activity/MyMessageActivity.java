/*
 * Shows school notifications and system messages as two ViewPager pages with clickable headers. A
 * slider under the headers follows the swipe. Clicking a header pages with animation, selecting a
 * page swaps the header colors, and scroll callbacks shift the slider by its left margin.
 * initViews computes the widths before setupViewPager because moveSlider depends on them.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.fragment.SchoolNotifyFragment;
import com.jalvitro.fragment.SystemMessageFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout rlBack;
	
	private RelativeLayout rlSchoolNotify;
	private TextView tvSchoolNotify;
	private ImageView ivSchoolNotify;
	
	private RelativeLayout rlSystemMessage;
	private TextView tvSystemMessage;
	private ImageView ivSystemMessage;
	
	private TextView tvSlider;
	/**
	 * Kept and mutated on every scroll rather than fetched anew.
	 */
	private RelativeLayout.LayoutParams sliderParams ;

	private ViewPager viewPager;
	private List<Fragment> fragments;
	
	/**
	 * Set once in initViews; itemWidth is half of it because there are exactly two tabs.
	 */
	private int screenWidth;
	private int itemWidth;
	private int sliderOffset;

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void reportPageView(Context context) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_school_notify:
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.rl_system_message:
			viewPager.setCurrentItem(1, true);
			break;
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_my_message);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		itemWidth = screenWidth / 2;
		fragments = new ArrayList<Fragment>();	
		
		rlBack = (RelativeLayout)findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		
		rlSchoolNotify = (RelativeLayout)findViewById(R.id.rl_school_notify);
		rlSchoolNotify.setOnClickListener(this);
		tvSchoolNotify = (TextView)findViewById(R.id.tv_school_notify);
		ivSchoolNotify = (ImageView)findViewById(R.id.iv_school_notify);
		
		rlSystemMessage = (RelativeLayout)findViewById(R.id.rl_system_message);
		rlSystemMessage.setOnClickListener(this);
		tvSystemMessage = (TextView)findViewById(R.id.tv_system_message);
		ivSystemMessage = (ImageView)findViewById(R.id.iv_system_message);
		
		tvSlider = (TextView)findViewById(R.id.tv_slider);
	    sliderParams = (RelativeLayout.LayoutParams)tvSlider.getLayoutParams();
		// The slider spans one tab, half the screen.
		sliderParams.width = screenWidth / 2;
		tvSlider.setLayoutParams(sliderParams);
		
		viewPager = (ViewPager)findViewById(R.id.vp_show_fragment);
		setupViewPager();	
		
		initExtras();
	}
	
	private void initExtras() {
		
	}
	
	private class MessagePagerAdapter extends FragmentPagerAdapter {

		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override  
        public Fragment getItem(int position)  
        {  
            // Index 0 is the school page and 1 the system page, matching the header click
            // handlers.
            return fragments.get(position);  
        }
		
		@Override  
        public int getCount()  
        {  
            return fragments.size();  
        }  
	}
	
	private void setupViewPager() {
		fragments.add(new SchoolNotifyFragment());
		fragments.add(new SystemMessageFragment());
		viewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
		// A limit of 2 covers both pages, so neither fragment is destroyed while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int from, float position, int offset) {
				// from is the leftmost visible page and offset its scroll in pixels.
				moveSlider(from, offset);
			}

			@Override
			public void onPageSelected(int position) {
				
				// Only two pages exist, so any other position is the system page.
				if(position == 0) {
					tvSchoolNotify.setTextColor(getResources().getColor(R.color.white));
					tvSystemMessage.setTextColor(getResources().getColor(R.color.color_a6a6a6));
				}else{
					tvSchoolNotify.setTextColor(getResources().getColor(R.color.color_a6a6a6));
					tvSystemMessage.setTextColor(getResources().getColor(R.color.white));
				}
				
			}
		});
	}
	
	private void moveSlider(int from, int offset) {
		// Treats the page width as the screen width. With screenWidth 1080 and itemWidth 540: page
		// 0 with offset 540 gives 0 + 540/1080*540 = 270, half a tab; page 1 with offset 0 gives
		// 540.
		sliderOffset = (int) (from * itemWidth + (double)offset / screenWidth * itemWidth);
		sliderParams.leftMargin = sliderOffset;
		tvSlider.setLayoutParams(sliderParams);	
	}
}
