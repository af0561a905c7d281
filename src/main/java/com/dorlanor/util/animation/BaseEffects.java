/*
 * Subclasses supply the animators, and this base plays them together in one AnimatorSet with the
 * configured duration, delay and optional listener. Settings are read only when start runs, so
 * they must be set first. Each start builds a new set and new animators.
 */
package com.dorlanor.util.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * 动画效果基类，setter可链式调用，start(View)时才建动画
 */
public abstract class BaseEffects {
	private long mDuration = 300;
	private long mDelay = 0;
	/**
	 * Protected so subclasses can read it inside getAnimators; defaults to 0.
	 */
	protected float mOffset = 0;
	private Animator.AnimatorListener mListener;

	/** 子类给出同时播放的属性动画 */
	protected abstract Animator[] getAnimators(View view);

	public BaseEffects setDuration(long duration) {
		mDuration = duration;
		return this;
	}

	public BaseEffects setDelay(long delay) {
		mDelay = delay;
		return this;
	}

	public BaseEffects setOffset(float offset) {
		mOffset = offset;
		return this;
	}

	public BaseEffects setAnimatorListener(Animator.AnimatorListener listener) {
		mListener = listener;
		return this;
	}

	public void start(View view) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(getAnimators(view));
		set.setDuration(mDuration);
		set.setStartDelay(mDelay);
		if (mListener != null) {
			set.addListener(mListener);
		}
		set.start();
	}
}
