/*
 * A circular progress view drawn entirely in onDraw. It draws a full rim ring, then a round-capped
 * arc that starts at the top and sweeps clockwise by the percentage, shaded with a vertical
 * gradient from the top colour to the bottom colour. It then draws text centred in the ring, which
 * may span several lines. Each setter clamps or normalises its input and calls invalidate, so the
 * next draw picks up the change.
 */
package com.dorlanor.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dorlanor.main.R;

/**
 * 圆环进度：底环 + 上下渐变的百分比弧 + 居中多行文字
 */
public class ProgressWheel extends View {
	private int mPrecent = 0;
	private String mText = "";
	private int mTopColor = 0xFF8BD35B;
	private int mBottomColor = 0xFF4CAF50;
	private Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 6 dp in pixels and is shared by rim and bar, so the bar exactly covers the
		// rim where it is drawn.
		float width = 6 * getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(width);
		mRimPaint.setColor(getResources().getColor(R.color.health_history_prog_rim));
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(width);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mTextPaint.setColor(0xFF666666);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 进度弧的渐变色，上 -> 下 */
	public void setBarColor(int top, int bottom) {
		mTopColor = top;
		mBottomColor = bottom;
		invalidate();
	}

	/** 百分比 0~100 */
	public void setPrecent(int precent) {
		// The value is clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
		mPrecent = Math.max(0, Math.min(100, precent));
		invalidate();
	}

	public int getPrecent() {
		return mPrecent;
	}

	/** 中间文字，可用\n换行 */
	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return mText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring sits in a square whose side is the smaller padded dimension, centred in the
		// padded area. The oval is inset by half the stroke so the stroke stays inside that
		// square.
		float half = mRimPaint.getStrokeWidth() / 2;
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(w, h);
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		mOval.set(cx - size / 2 + half, cy - size / 2 + half, cx + size / 2 - half, cy + size / 2 - half);
		canvas.drawArc(mOval, 0, 360, false, mRimPaint);
		// The shader is rebuilt on every draw because the oval bounds and colours can change, and
		// the gradient varies along y only.
		mBarPaint.setShader(new LinearGradient(0, mOval.top, 0, mOval.bottom
				, mTopColor, mBottomColor, Shader.TileMode.CLAMP));
		// A start angle of -90 is the 12 o'clock position; for example 25 percent sweeps 90
		// degrees.
		canvas.drawArc(mOval, -90, 360 * mPrecent / 100f, false, mBarPaint);
		// 每行居中
		mTextPaint.setTextSize(size / 8);
		String[] lines = mText.split("\n");
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float lineH = mTextPaint.getFontSpacing();
		for (int i = 0; i < lines.length; i++) {
			// Text size is an eighth of the ring's diameter. Lines are spaced by the font spacing
			// and centred as a block around cy, so three lines sit at -1, 0 and +1 line heights.
			// Subtracting the mean of ascent and descent centres each line's glyphs on its
			// position rather than its baseline.
			float y = cy + (i - (lines.length - 1) / 2f) * lineH - (fm.ascent + fm.descent) / 2;
			canvas.drawText(lines[i], cx, y, mTextPaint);
		}
	}
}
