/*
 * Builds the first-start intro screen: a pager of welcome pages from RemoteFragmentAdapter, with a
 * dot indicator tied to it. mAdapter, mPager and mIndicator are inherited from
 * RemoteSampleActivity.
 */
package com.rallevia.hremoteepg.epg;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.epg.base.RemoteSampleActivity;
import com.rallevia.hremoteepg.epg.fragments.RemoteFragmentAdapter;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Welcome pager shown on the first start: intro pages with a page indicator; the last page's
 * start button opens location setup.
 */
public class RemoteStartWelcome extends RemoteSampleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remote_start_welcome);
		mAdapter = new RemoteFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Attached only after the pager has its adapter, so that the indicator can read the page
		// count.
		mIndicator.setViewPager(mPager);
	}
}
