/*
 * Builds circle ImageViews from the circle drawable and runs a looping pulse on them, in which
 * each view fades in and out while growing from nothing to a given scale factor. createCircleView
 * sizes the view with RelativeLayout parameters, so the view is meant for a RelativeLayout parent.
 * startPulseAnimation then drives that view through the AnimatorSet it is handed.
 */
package com.jalvitro.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvitro.R;

/**
 * 气泡提示信息的扩散动画
 */
public class BubbleTipAnimator {

	private ImageView firstCircleView;
	private ImageView secondCircleView;
	private ViewGroup containerLayout;
	private View tipView;
	private AnimatorSet animatorSet = new AnimatorSet();
	
	/**
	 * 创建圆形ImageView对象
	 * @param context activity对象
	 * @param width 宽度
	 * @param height 高度
	 * @return ImageView
	 */
	private ImageView createCircleView(Context context, int width, int height) {
		ImageView imageView = new ImageView(context);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		imageView.setLayoutParams(params);
		
		// The decoded drawable goes through ImageCompressor.scaleBitmap at its own decoded width
		// and height. The size shown on screen comes from the layout parameters set above.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle);
		
		imageView.setImageBitmap(new ImageCompressor().scaleBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight()));
		
		return imageView;
	}
	
	/**
	 * 执行动画
	 * @param view 需要执行动画的提示View对象
	 * @param animatorSet AnimatorSet
	 * @param size 最大放大倍数
	 */
	private void startPulseAnimation(ImageView view, AnimatorSet animatorSet, float size){
		// Key frames 0.1, 1, 0.1 make each cycle fade in and then out. The view is never fully
		// transparent and is brightest halfway through the cycle.
		ValueAnimator alphaAnimation = ObjectAnimator.ofFloat(view, "alpha", 0.1f,1f,0.1f);
		// Integer.MAX_VALUE repeats in RESTART mode keep the pulse going indefinitely. Each cycle
		// jumps back to scale 0 and alpha 0.1.
		alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
		alphaAnimation.setRepeatMode(ValueAnimator.RESTART);	
		ValueAnimator scaleXAnimation = ObjectAnimator.ofFloat(view,"scaleX", 0f,size);
		scaleXAnimation.setRepeatCount(Integer.MAX_VALUE);
		scaleXAnimation.setRepeatMode(ValueAnimator.RESTART);
		ValueAnimator scaleYAnimation = ObjectAnimator.ofFloat(view,"scaleY", 0f,size);
		scaleYAnimation.setRepeatCount(Integer.MAX_VALUE);
		scaleYAnimation.setRepeatMode(ValueAnimator.RESTART);
		
		// The set's duration overrides each child's, so all three animators share one 1500 ms
		// cycle. For example, with size 2 the circle grows from 0 to twice its size every 1.5
		// seconds.
		animatorSet.setDuration(1500);
		animatorSet.play(alphaAnimation).with(scaleXAnimation).with(scaleYAnimation);
		animatorSet.start();
	}
	
	/**
	 * 显示 提示信息的扩展效果动画
	 * @param activity  activity对象
	 * @param anchorView 参考的锚点
	 * @param parentLayout 提示信息的显示容器
	 * @param minWidth 最小显示的宽度
	 * @param orientation 提示信息的显示方向
	 * @param contents 需要显示的文本信息
	 */
	public void show(Activity activity, View anchorView, ViewGroup parentLayout, float minWidth, BubbleTipUtil.Orientation orientation, String[] contents){
		
	}
	
	/**
	 * 判断点击是否落在容器内
	 * @param view 需要判断是否存在的容器对象
	 * @return boolean
	 */
	public boolean isTouchInside(View view){
		return false;
	}
	
	/**
	 * 销毁提示信息
	 */
	public void dismiss(){
		
	}
}
