/*
 * Slides a panel open or shut by moving its bottom margin from a start value to an end value over
 * the duration, and asks for a new layout on every frame. The direction is fixed once, in the
 * constructor, from the panel's visibility at that moment.
 */
package com.prinodor.remind;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 列表项隐藏面板的展开/收起动画
 * 面板收起时为GONE,下边距为负的面板高度;展开时从该边距滑到0,再次点击时滑回并隐藏
 */
public class ExpandAnimation extends Animation {

	private View view;
	private LinearLayout.LayoutParams params;
	private int marginStart;
	private int marginEnd;
	private boolean opening;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		this.view = view;
		// The cast needs the panel's parent to be a LinearLayout, and the params are changed in
		// place on every frame.
		this.params = (LinearLayout.LayoutParams) view.getLayoutParams();
		this.opening = view.getVisibility() != View.VISIBLE;
		this.marginStart = params.bottomMargin;
		this.marginEnd = opening ? 0 : -params.height;
		// The panel is made visible before the first frame, so the closing slide is drawn too.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// A linear step: with a height of 120 and opening, time 0.5 gives -120 + (0 - -120) * 0.5
		// = -60.
		params.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
		if (interpolatedTime >= 1.0f && !opening) {
			view.setVisibility(View.GONE);
		}
		view.requestLayout();
	}

}
