/*
 * An ImageView whose height is forced to three quarters of the width from normal measuring,
 * whatever the height spec asked for; a 400 px width gives 300 px height.
 */
package com.dorlanor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 商品大图，高为宽的3/4
 */
public class RectImageView extends ImageView {

	public RectImageView(Context context) {
		super(context);
	}

	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width * 3 / 4);
	}
}
