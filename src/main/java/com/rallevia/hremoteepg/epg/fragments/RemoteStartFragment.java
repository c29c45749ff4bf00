/*
 * Shows one page of a start sequence. newInstance stores a caption and an image resource id, and
 * onCreateView gives the layout's vertical pager a single page that uses that image as its
 * background. Only when the caption equals END, in any letter case, are the start button and its
 * background made visible. Pressing the button opens ActivityLocationSet with updatecheck set to 1
 * and finishes the hosting activity. The caption and id survive recreation through
 * onSaveInstanceState and onCreate, which must restore them before onCreateView reads mContent.
 */
package com.rallevia.hremoteepg.epg.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.rallevia.hremoteepg.R;
import com.rallevia.hremoteepg.data.ContextWrap;
import com.rallevia.hremoteepg.epg.ActivityLocationSet;
import com.rallevia.hremoteepg.views.verticalviewpager.PagerAdapter;
import com.rallevia.hremoteepg.views.verticalviewpager.VerticalViewPager;

public class RemoteStartFragment extends Fragment {

	/**
	 * Bundle keys under which onSaveInstanceState writes the caption and resource id and onCreate
	 * reads them back.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_RESID = "TestFragment:Resid";
	private VerticalViewPager mViewPager;
	private Button btn_start;
	/**
	 * Caption set by newInstance or restored from saved state; onCreateView compares it with END
	 * to decide whether the start button shows.
	 */
	public  String mContent;
	private ImageView btn_bg;
	/**
	 * Drawable resource id that instantiateItem applies as the background of the pager's page.
	 */
	private int resid;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests reverse portrait only when the stored setting screenPORTRAIT is 0; any other
		// value leaves the activity's orientation request as it was.
		if(ContextWrap.getSettings().screenPORTRAIT==0)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		// mContent and resid come back from saved state when the system recreates the page.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
			resid = savedInstanceState.getInt(KEY_RESID);
		}
	}

	/**
	 * Sets the fields directly instead of through fragment arguments, so after the system
	 * recreates the fragment they come back only through the values onSaveInstanceState wrote.
	 */
	public static RemoteStartFragment newInstance(String content,int id) {
		RemoteStartFragment fragment = new RemoteStartFragment();
		fragment.mContent = content;
		fragment.resid = id;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup thisView = (ViewGroup) inflater.inflate(R.layout.remote_start_fragment, container,
				false);
		mViewPager = (VerticalViewPager) thisView.findViewById(R.id.verticalviewpager);
		btn_start = (Button) thisView.findViewById(R.id.btn_start);
		btn_bg = (ImageView) thisView.findViewById(R.id.img_bg);
		mViewPager.setAdapter(new BasePagerAdapter());

		// The caption is upper-cased before the check, so "End" becomes "END" and shows the
		// button, while "Page1" hides it.
		if(mContent.toUpperCase().equals("END")) {
			btn_start.setVisibility(View.VISIBLE);
			btn_bg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the button and its background but keeps their space in the layout.
			btn_start.setVisibility(View.INVISIBLE);
			btn_bg.setVisibility(View.INVISIBLE);
		}

		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityLocationSet.class);
				intent.putExtra("updatecheck", 1);
				startActivity(intent);
				// Finishing the host removes the start pages from the back stack once
				// ActivityLocationSet has been launched.
				getActivity().finish();
			}
		});

		thisView.invalidate();
		return thisView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(KEY_RESID, resid);
	}

	private void showdialog(){
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.info).setMessage(R.string.audio_info).setPositiveButton(R.string.confirm, null).create();
		dialog.show();
	}


	/**
	 * Always reports one page. instantiateItem inflates a fresh page, adds it to the container and
	 * returns the page itself as the item key, which is why isViewFromObject compares by identity
	 * and destroyItem casts the key back to a View to remove it.
	 */
	private class BasePagerAdapter extends PagerAdapter {

		private static final String TAG = "BasePagerAdapter";

		public BasePagerAdapter() {
			// do nothing
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG, "instantiateItem:" + position);
			ViewGroup page = (ViewGroup)  ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.remote_start_fragment_pic, container, false);
			ImageView img_bg = (ImageView) page.findViewById(R.id.img_bg);
			img_bg.setBackgroundResource(resid);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d(TAG, "destroyItem:" + position);
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// item position unknown: the pager recreates the page
			return -2;
		}



	}



}
