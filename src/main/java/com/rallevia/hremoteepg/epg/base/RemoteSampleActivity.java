/*
 * Base fragment activity that gives subclasses a pager, its fragment adapter and an indicator to
 * fill in. It reports resume and pause to Umeng analytics when GlobalVar.useUmeng is set.
 */
package com.rallevia.hremoteepg.epg.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.rallevia.hremoteepg.data.GlobalVar;
import com.rallevia.hremoteepg.epg.fragments.RemoteFragmentAdapter;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;

public abstract class RemoteSampleActivity extends FragmentActivity {
	public RemoteFragmentAdapter mAdapter;
	public ViewPager mPager;
	public PageIndicator mIndicator;
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause check the same flag, so the analytics calls stay paired.
		if(GlobalVar.useUmeng)
			MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		if(GlobalVar.useUmeng)
			MobclickAgent.onPause(this);
	}	
}
