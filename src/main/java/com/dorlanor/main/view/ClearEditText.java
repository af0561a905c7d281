/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus,
 * holds text and hasClearBtn is true, and empties the text when that icon is tapped. The view
 * registers itself as its own focus listener and text watcher, so both focus changes and edits
 * recompute the icon through setClearIconVisible. Focus events are passed on to an optional
 * OnPlusFocusChangeListener. getString and isEmpty judge the content with all whitespace removed.
 */
package com.dorlanor.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dorlanor.main.R;

/**
 * 带删除按钮的输入框：有焦点且有内容时右侧显示删除图标，点击清空
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable mClearDrawable;
	private boolean hasClearBtn = true;
	private OnPlusFocusChangeListener mPlusListener;

	/**
	 * 额外的焦点监听，输入框自己已占用OnFocusChangeListener
	 */
	public interface OnPlusFocusChangeListener {
		void onFocusChange(View v, boolean hasFocus);
	}

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Bounds must be set here because setCompoundDrawables draws with the drawable's own
		// bounds and does not apply its intrinsic size.
		mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// The view takes its own focus listener slot, so a caller's setOnFocusChangeListener would
		// replace it and stop icon updates; callers observe focus through
		// setOnPlusFocusChangeListener instead.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	public void setOnPlusFocusChangeListener(OnPlusFocusChangeListener listener) {
		mPlusListener = listener;
	}

	public void setHasClearBtn(boolean hasClearBtn) {
		this.hasClearBtn = hasClearBtn;
		// The icon is recomputed at once, so turning the flag off removes a visible icon and
		// turning it on shows the icon if the field is focused and holds text.
		setClearIconVisible(isFocused() && length() > 0);
	}

	/** 点在删除图标上时清空 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, which is non-null only while the clear icon is shown, so
		// taps do nothing extra when the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The icon's touch area lies between the total right padding, which includes the
			// drawable and its padding, and the plain right padding, both measured in from the
			// right edge.
			if (x >= getWidth() - getTotalPaddingRight() && x <= getWidth() - getPaddingRight()) {
				// setText fires onTextChanged, which hides the icon because the length is now
				// zero; the event still reaches super so normal cursor handling continues.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && length() > 0);
		if (mPlusListener != null) {
			mPlusListener.onFocusChange(v, hasFocus);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept as they are, and hasClearBtn false overrides
		// any request to show the icon.
		setCompoundDrawables(d[0], d[1], visible && hasClearBtn ? mClearDrawable : null, d[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		setClearIconVisible(isFocused() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/** 去掉空白后是否为空 */
	public boolean isEmpty() {
		return getString().length() == 0;
	}

	/** 去掉所有空白的内容，如"138 1234 5678" -> "13812345678" */
	public String getString() {
		// The pattern "\\s" removes spaces, tabs and line breaks alike.
		return getText().toString().replaceAll("\\s", "");
	}

	/** 左右晃动提示 */
	public void startShakeAnimation() {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		// CycleInterpolator(5) swings the 10-pixel offset back and forth five times within the 500
		// ms, and the view ends where it started.
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(500);
		startAnimation(shake);
	}
}
