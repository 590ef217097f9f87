/*
 * A two-state toggle view drawn from three drawables: an on background, an off background and a
 * sliding knob. setImageResource loads the drawables, then asks for a new layout and a redraw.
 * onMeasure sizes the view from the on background's intrinsic size, or 60×30 dp when it has none.
 * A press followed by a release ends in performClick, which flips mSwitchOn, redraws and notifies
 * the listener with its id. setSwitchState changes the state without notifying anyone.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MySlipSwitch extends View {

	public interface OnSwitchListener {
		void onSwitched(int id, boolean isSwitchOn);
	}

	private Drawable mSwitchOnBkg;
	private Drawable mSwitchOffBkg;
	private Drawable mSlipBtn;
	private boolean mSwitchOn;
	/**
	 * Set on ACTION_DOWN and cleared on up or cancel, so an up with no down before it does not
	 * toggle.
	 */
	private boolean mPressedDown;
	/**
	 * Passed back unchanged in onSwitched, which lets one listener tell several switches apart.
	 */
	private int mListenerId;
	private OnSwitchListener mListener;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		mSwitchOnBkg = getResources().getDrawable(switchOnBkg);
		mSwitchOffBkg = getResources().getDrawable(switchOffBkg);
		mSlipBtn = getResources().getDrawable(slipBtn);
		// requestLayout is needed because onMeasure reads the on background's intrinsic size.
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		mSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(int id, OnSwitchListener listener) {
		mListenerId = id;
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Example: at density 2 with no usable intrinsic width, the fallback is 120 px;
		// resolveSize then fits it to the parent's spec.
		int width = intrinsic(mSwitchOnBkg, true, (int) (60 * density));
		int height = intrinsic(mSwitchOnBkg, false, (int) (30 * density));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Returns fallback for a null drawable and for one that reports no intrinsic size (-1 or 0).
	 */
	private static int intrinsic(Drawable drawable, boolean width, int fallback) {
		int size = drawable == null ? -1 : width ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
		return size > 0 ? size : fallback;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		Drawable bkg = mSwitchOn ? mSwitchOnBkg : mSwitchOffBkg;
		if (bkg != null) {
			bkg.setBounds(0, 0, width, height);
			bkg.draw(canvas);
		}
		if (mSlipBtn != null) {
			// The knob keeps its intrinsic width, or half the view when it has none, capped at the
			// view width. For example, a 200 px view with a 60 px knob draws it at 140..200 when
			// on and 0..60 when off.
			int slipWidth = Math.min(intrinsic(mSlipBtn, true, width / 2), width);
			int left = mSwitchOn ? width - slipWidth : 0;
			mSlipBtn.setBounds(left, 0, left + slipWidth, height);
			mSlipBtn.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mPressedDown = true;
		} else if (action == MotionEvent.ACTION_UP && mPressedDown) {
			mPressedDown = false;
			performClick();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mPressedDown = false;
		}
		// Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The state flips after super.performClick, so an OnClickListener set on the view still
		// sees the old state.
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (mListener != null) {
			mListener.onSwitched(mListenerId, mSwitchOn);
		}
		return true;
	}
}
