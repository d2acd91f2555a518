/*
 * Gives views a press-state animator and builds ready-configured rotate and translate animations.
 * The two click helpers pass a fixed selector resource to applyStateAnimator, which inflates a
 * StateListAnimator and installs it on the view. The two create methods are instance methods. Each
 * returns an Animation that has been started but is not attached to any view, so the caller still
 * has to attach it, for example with View.startAnimation.
 */
package com.jalvitro.utils;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.jalvitro.R;

public class AnimationUtil {

	//控件点击动画
	public static void applyStateAnimator(Context context, int id, View view) {
		// StateListAnimator and View.setStateListAnimator exist only from API 21. This call
		// replaces any animator the view already had.
		StateListAnimator stateListAnimator = AnimatorInflater
				.loadStateListAnimator(context, id);
		view.setStateListAnimator(stateListAnimator);
	}

	public static void applyClickAlphaAnimator(Context context, View view) {
		applyStateAnimator(context, R.drawable.selector_click_alpha, view);
	}

	public static void applyClickScaleAnimator(Context context, View view) {
		applyStateAnimator(context, R.drawable.selector_click_scale, view);
	}
	
	/**
	 * 创建一个旋转动画( 起点到终点都是同一角度,就会不移动)
	 * 
	 * @param fromDegrees
	 *            起始角度
	 * @param toDegrees
	 *            终点角度
	 * @param durationMillis
	 *            时长
	 * @param repeatCount
	 *            重复次数
	 * @return 旋转动画对象
	 */
	public RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees,
			int durationMillis, int repeatCount) {
		// 创建一个旋转动画
		RotateAnimation animRotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The pivots are 0.5 RELATIVE_TO_SELF, so the view turns about its own centre. A
		// repeatCount of 0 plays the animation once.
		animRotate.setDuration(durationMillis);
		animRotate.setFillAfter(true); // 动画执行完后停留在结束的位置上
		animRotate.setRepeatCount(repeatCount);
		// start() only marks a start time. Nothing moves until the animation is attached to a
		// view.
		animRotate.start();
		return animRotate;
	}
	
	/**
	 * 创建一个平移动画
	 * 
	 * @param mMoveX
	 *            开始位置的宽
	 * @param mMoveY
	 *            开始位置的高
	 * @return 平移动画对象
	 */
	public TranslateAnimation createTranslateAnimation(float mMoveX, float mMoveY){
		// RELATIVE_TO_SELF values are fractions of the view's own size. For example, mMoveX = 0 on
		// a 200 px wide view moves it from 0 to 20 px, and Y works the same way with the height.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, mMoveX,
				TranslateAnimation.RELATIVE_TO_SELF, mMoveX + 0.1f,
				TranslateAnimation.RELATIVE_TO_SELF, mMoveY,
				TranslateAnimation.RELATIVE_TO_SELF, mMoveY + 0.1f);
		mAnimation.setDuration(500);
		// 设置动画填充
		mAnimation.setFillAfter(true);
		// 动画重复次数
		mAnimation.setRepeatCount(100);
		// 动画开始
		mAnimation.start();
		return mAnimation;
	}
}
