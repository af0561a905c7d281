/*
 * Each constant maps to a fixed group of property animators for a view, played together through
 * BaseEffects. getAnimator wraps the constant in a new BaseEffects whose getAnimators calls build
 * with the current offset. setOffset therefore matters only for MenuUp, MenuDown and MenuLeft.
 */
package com.dorlanor.util.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 动画类型，getAnimator()每次返回新的效果对象
 */
public enum Effectstype {
	SlideTop, MenuClick, MenuUp, MenuDown, MenuLeft, HeartBeat, Preview;

	public BaseEffects getAnimator() {
		final Effectstype type = this;
		return new BaseEffects() {
			@Override
			protected Animator[] getAnimators(View v) {
				// mOffset is read when start runs, not when getAnimator returns, so a later
				// setOffset still applies.
				return type.build(v, mOffset);
			}
		};
	}

	private Animator[] build(View v, float offset) {
		switch (this) {
		case SlideTop:	// 从上方滑入
			return new Animator[] { ObjectAnimator.ofFloat(v, "translationY", -300, 0)
					, ObjectAnimator.ofFloat(v, "alpha", 0, 1) };
		case MenuClick:	// 菜单按钮旋转一圈
			return new Animator[] { ObjectAnimator.ofFloat(v, "rotation", 0, 360) };
		case MenuUp:	// 上移offset并停在那里
			return new Animator[] { ObjectAnimator.ofFloat(v, "translationY", 0, offset) };
		case MenuDown:	// 从offset回到原位
			return new Animator[] { ObjectAnimator.ofFloat(v, "translationY", offset, 0) };
		case MenuLeft:	// 文字横向滑入并渐显
			return new Animator[] { ObjectAnimator.ofFloat(v, "translationX", offset, 0)
					, ObjectAnimator.ofFloat(v, "alpha", 0, 1) };
		case HeartBeat:	// 跳动
			return new Animator[] { ObjectAnimator.ofFloat(v, "scaleX", 1, 1.2f, 1)
					, ObjectAnimator.ofFloat(v, "scaleY", 1, 1.2f, 1) };
		// Only Preview reaches here, since every other constant has its own case.
		default:	// Preview: 放大渐显
			return new Animator[] { ObjectAnimator.ofFloat(v, "scaleX", 0.5f, 1)
					, ObjectAnimator.ofFloat(v, "scaleY", 0.5f, 1)
					, ObjectAnimator.ofFloat(v, "alpha", 0, 1) };
		}
	}
}
