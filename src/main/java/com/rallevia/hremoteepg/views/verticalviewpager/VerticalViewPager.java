package com.rallevia.hremoteepg.views.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages stacked vertically, each the size of the pager; scrollTo moves between them.
 */
public class VerticalViewPager extends ViewGroup {
	private PagerAdapter mAdapter;
	private final java.util.List<Object> mItems = new java.util.ArrayList<Object>();

	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, i, mItems.get(i));
			}
		}
		mItems.clear();
		mAdapter = adapter;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				mItems.add(adapter.instantiateItem(this, i));
			}
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, i * height, r - l, (i + 1) * height);
		}
	}
}
