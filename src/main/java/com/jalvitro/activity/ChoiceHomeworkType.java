/*
 * Lets the user pick how homework is submitted, out of three modes. Tapping a mode icon marks it
 * selected, returns result code 1, 2 or 3 to the caller and closes the screen. initViews builds
 * each mode's hint from two styled text parts. The resume and pause hooks record analytics page
 * start and end under the same label.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.Text;
import com.jalvitro.utils.TextSpanHelper;
import com.umeng.analytics.MobclickAgent;

public class ChoiceHomeworkType extends BaseActivity implements View.OnClickListener {

	private ImageView paperIcon;
	private TextView paperTip;
	private ImageView picIcon;
	private TextView picTip;
	private ImageView audioIcon;
	private TextView audioTip;

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		// The label passed here must match the one in onPauseHook, since the analytics pairs
		// onPageStart and onPageEnd by name.
		MobclickAgent.onPageStart("SplashScreen");
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_paper:
			paperIcon.setImageResource(R.drawable.icon_homework_type_selected);
			// The result code identifies the chosen mode: paper gives 1, picture 2, audio 3. Back
			// finishes without setting any result.
			setResult(1);
			finish();
			break;
		case R.id.iv_pic:
			picIcon.setImageResource(R.drawable.icon_homework_type_selected);
			setResult(2);
			finish();
			break;
		case R.id.iv_audio:
			audioIcon.setImageResource(R.drawable.icon_homework_type_selected);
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
		setContentView(R.layout.activity_choice_homework);
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center))
				.setText(getResources().getString(R.string.choise_submission_mode));
		paperIcon = (ImageView) findViewById(R.id.iv_paper);
		paperIcon.setOnClickListener(this);
		paperTip = (TextView) findViewById(R.id.tv_tip_paper);
		picIcon = (ImageView) findViewById(R.id.iv_pic);
		picIcon.setOnClickListener(this);
		picTip = (TextView) findViewById(R.id.tv_tip_pic);
		audioIcon = (ImageView) findViewById(R.id.iv_audio);
		audioIcon.setOnClickListener(this);
		audioTip = (TextView) findViewById(R.id.tv_tip_audio);

		TextSpanHelper helper = new TextSpanHelper();
		// tip1 is a shared orange prefix at size 14. tip2 is a grey body whose content is
		// overwritten before each appendTexts call, so each hint view gets its own mode text after
		// the same prefix.
		Text tip1 = new Text();
		tip1.color = "#f3af45";
		tip1.size = 14;
		tip1.content = getResources().getString(R.string.tip);

		Text tip2 = new Text();
		tip2.color = "#b5b5b5";
		tip2.size = 14;
		tip2.content = getResources().getString(R.string.tip_original_mode);

		helper.appendTexts(paperTip, true, tip1, tip2);

		tip2.content = getResources().getString(R.string.tip_picture_mode);
		helper.appendTexts(picTip, true, tip1, tip2);

		tip2.content = getResources().getString(R.string.tip_audio_mode);
		helper.appendTexts(audioTip, true, tip1, tip2);
	}
	
	@Override
	public void reportPageView(Context context) {
	}
	
	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}
	
}
