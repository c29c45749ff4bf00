/*
 * Shows or hides its first child on request and notifies the optional listeners; mExpanded records
 * the last call for isOpened. Opening plays the slide-in animation, while closing hides the
 * content at once with no animation.
 */
package com.rallevia.hremoteepg.epg.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.rallevia.hremoteepg.R;

/**
 * Menu drawer: its first child is the content, shown sliding in from the left when opened and
 * hidden when closed.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private boolean mExpanded = false;
	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpened() {
		return mExpanded;
	}

	public void animateOpen() {
		// A drawer with no children fails here with a NullPointerException.
		View content = getChildAt(0);
		content.setVisibility(View.VISIBLE);
		content.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.trans_come_to_right));
		// Set before the listener runs, so isOpened already returns true inside onDrawerOpened.
		mExpanded = true;
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	public void animateClose() {
		getChildAt(0).setVisibility(View.GONE);
		// Likewise cleared before onDrawerClosed is called, so isOpened returns false inside it.
		mExpanded = false;
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}
}
