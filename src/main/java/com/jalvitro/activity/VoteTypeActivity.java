/*
 * The back button and the three option views share one click handler, registered in initViews.
 * Each option sets its result code before finishing, so the caller receives the chosen mode.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvitro.R;

/**
 * 选择投票方式：单选、双选、多选。结果码 1/2/3 即所选方式。
 */
public class VoteTypeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			// Back finishes without setResult, so the caller gets the default RESULT_CANCELED (0),
			// which is kept apart from codes 1 to 3.
			finish();
			break;
		case R.id.tv_vote_mode_single:
			setResult(1);
			finish();
			break;
		case R.id.tv_vote_mode_double:
			setResult(2);
			finish();
			break;
		case R.id.tv_vote_mode_multi:
			setResult(3);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_vote_type);
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.vote_mode));
		findViewById(R.id.tv_vote_mode_single).setOnClickListener(this);
		findViewById(R.id.tv_vote_mode_double).setOnClickListener(this);
		findViewById(R.id.tv_vote_mode_multi).setOnClickListener(this);
	}

	/**
	 * Left empty, so no page view is reported for this screen.
	 */
	@Override
	public void reportPageView(Context context) {
	}
}
