/*
 * A TextureView subclass whose onMeasure only defers to the default, so it measures exactly like
 * TextureView; both constructors just pass through.
 */
package com.jalvitro.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 功能描述:TextureView 控件
 * 
 */

public class VideoTextureView extends TextureView {

	public VideoTextureView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	public VideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
