/*
 * A Dialog built from a fixed layout, whose title, message, custom content and two buttons are
 * filled through chainable methods that return the same dialog. A section is shown only when
 * content is given: title and message are hidden when null, and buttons and the custom panel
 * become visible when set. When the dialog shows, it plays the chosen effect's animation on the
 * outer panel, with an optional duration.
 */
package com.dorlanor.main.view.niftydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlanor.main.R;
import com.dorlanor.util.animation.BaseEffects;
import com.dorlanor.util.animation.Effectstype;

/**
 * 带动画的对话框：标题、信息、自定义View、两个按钮，显示时播放效果
 */
public class NiftyDialogBuilder extends Dialog implements DialogInterface.OnShowListener {
	private LinearLayout mParentPanel;
	private View mTopPanel;
	private TextView mTitle;
	private View mContentPanel;
	private TextView mMessage;
	private FrameLayout mCustomPanel;
	private Button mButton1;
	private Button mButton2;
	private Effectstype type;
	/**
	 * -1 means no duration was given, so the effect keeps its own.
	 */
	private int mDuration = -1;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_layout);
		mParentPanel = (LinearLayout) findViewById(R.id.parentPanel);
		mTopPanel = findViewById(R.id.topPanel);
		mTitle = (TextView) findViewById(R.id.alertTitle);
		mContentPanel = findViewById(R.id.contentPanel);
		mMessage = (TextView) findViewById(R.id.message);
		mCustomPanel = (FrameLayout) findViewById(R.id.customPanel);
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		// The dialog listens to its own show event; a caller's setOnShowListener would replace
		// this listener, and the effect would then not play.
		setOnShowListener(this);
	}

	/** null时隐藏标题 */
	public NiftyDialogBuilder withTitle(CharSequence title) {
		// setText still runs when title is null; only the panel's visibility depends on it.
		mTopPanel.setVisibility(title == null ? View.GONE : View.VISIBLE);
		mTitle.setText(title);
		return this;
	}

	/** null时隐藏信息 */
	public NiftyDialogBuilder withMessage(CharSequence msg) {
		mContentPanel.setVisibility(msg == null ? View.GONE : View.VISIBLE);
		mMessage.setText(msg);
		return this;
	}

	public NiftyDialogBuilder withDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.type = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		// A button is made visible only by its text setter; setting a click listener alone does
		// not show the button.
		mButton1.setVisibility(View.VISIBLE);
		mButton1.setText(text);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		mButton2.setVisibility(View.VISIBLE);
		mButton2.setText(text);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener listener) {
		mButton1.setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener listener) {
		mButton2.setOnClickListener(listener);
		return this;
	}

	/** 自定义View放在信息下方 */
	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// Any earlier custom view is removed first, so the panel holds only the newest one.
		mCustomPanel.removeAllViews();
		mCustomPanel.addView(view);
		mCustomPanel.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if (type != null) {
			BaseEffects effect = type.getAnimator();
			// The animator is fetched from the effect type each time the dialog shows, and a
			// duration is applied only when it is zero or more.
			if (mDuration >= 0) {
				effect.setDuration(mDuration);
			}
			// The whole outer panel is animated, including title, message, custom view and
			// buttons.
			effect.start(mParentPanel);
		}
	}
}
