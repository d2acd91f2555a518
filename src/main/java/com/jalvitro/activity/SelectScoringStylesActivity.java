/*
 * Offers three scoring styles; tapping one shows its check icon, sets result code 1, 2 or 3 for
 * the calling screen and closes at once. Back closes without calling setResult, so the caller
 * receives the default cancelled result.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.umeng.analytics.MobclickAgent;

public class SelectScoringStylesActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout hegeLayout;
	private ImageView hegeIcon;
	private RelativeLayout youLayout;
	private ImageView youIcon;
	private RelativeLayout abcdeLayout;
	private ImageView abcdeIcon;

	/**
	 * Pairs with onPauseHook so analytics records a start and end under the same page name.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No result is set here, so the caller can tell a dismissal apart from a choice.
		case R.id.rl_back:
			finish();
			break;
		// Codes map as hege to 1, you to 2 and abcde to 3; the caller must use the same mapping.
		case R.id.rl_homework_hege:
			hegeIcon.setVisibility(View.VISIBLE);
			youIcon.setVisibility(View.GONE);
			abcdeIcon.setVisibility(View.GONE);
			setResult(1);
			finish();
			break;
		case R.id.rl_homework_you:
			hegeIcon.setVisibility(View.GONE);
			youIcon.setVisibility(View.VISIBLE);
			abcdeIcon.setVisibility(View.GONE);
			setResult(2);
			finish();
			break;
		case R.id.rl_homework_abcde:
			hegeIcon.setVisibility(View.GONE);
			youIcon.setVisibility(View.GONE);
			abcdeIcon.setVisibility(View.VISIBLE);
			setResult(3);
			finish();
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_select_scoring_styles);
		findViewById(R.id.rl_back).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.tv_title_center);
		tv.setText(getResources().getString(R.string.select_score_style));

		// Nothing here marks a current choice; each icon starts with whatever visibility the
		// layout declares.
		hegeLayout = (RelativeLayout) findViewById(R.id.rl_homework_hege);
		hegeLayout.setOnClickListener(this);
		hegeIcon = (ImageView) findViewById(R.id.iv_homework_hege);

		youLayout = (RelativeLayout) findViewById(R.id.rl_homework_you);
		youLayout.setOnClickListener(this);
		youIcon = (ImageView) findViewById(R.id.iv_homework_you);

		abcdeLayout = (RelativeLayout) findViewById(R.id.rl_homework_abcde);
		abcdeLayout.setOnClickListener(this);
		abcdeIcon = (ImageView) findViewById(R.id.iv_homework_abcde);

	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void reportPageView(Context context) {
	}

}
