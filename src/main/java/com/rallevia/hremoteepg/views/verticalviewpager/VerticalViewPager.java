/*
 * Lays out every adapter page at the full size of the pager. The pages are stacked top to bottom,
 * so each starts one pager height below the one before it.
 */
package com.rallevia.hremoteepg.views.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages stacked vertically, each the size of the pager.
 */
public class VerticalViewPager extends ViewGroup {
	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds every page of the adapter, one under the other. */
	public void setAdapter(PagerAdapter adapter) {
		// The adapter is not kept and existing children stay, so calling this twice adds every
		// page again.
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.instantiateItem(this, i);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// EXACTLY specs force each page to the pager's own size, whatever size the page asks
			// for.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// For a height of 800, page 2 spans 1600 to 2400, below the pager's visible area.
			child.layout(0, i * height, r - l, (i + 1) * height);
		}
	}
}
