/*
 * Abstract page source for VerticalViewPager, which calls getCount and then instantiateItem once
 * per page when the adapter is set. Implementations must add each page view to the container
 * themselves, because the pager keeps nothing that instantiateItem returns.
 */
package com.rallevia.hremoteepg.views.verticalviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager: each page is added to the container by
 * instantiateItem and removed by destroyItem.
 */
public abstract class PagerAdapter {
	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public int getItemPosition(Object object) {
		return -2;
	}
}
