/*
 * Feeds the welcome pager one RemoteStartFragment per page, built from the label and the picture
 * at the same index.
 */
package com.rallevia.hremoteepg.epg.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rallevia.hremoteepg.R;

/**
 * The welcome pages; the last one is "END", which shows the start button.
 */
public class RemoteFragmentAdapter extends FragmentStatePagerAdapter {
	private static final String[] CONTENT = { "1", "2", "END" };
	/**
	 * Must stay as long as CONTENT, because getCount uses CONTENT.length and getItem indexes both
	 * arrays.
	 */
	private static final int[] PICTURES = { R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3 };

	public RemoteFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return RemoteStartFragment.newInstance(CONTENT[position], PICTURES[position]);
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
}
