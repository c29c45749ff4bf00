/*
 * Chooses how to build a row from its layout. The programme list layout goes to MyAdapter's
 * binding. Every other layout is filled from the row's map, with mFrom keys matched by index to
 * the mTo view ids.
 */
package com.rallevia.hremoteepg.epg.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallevia.hremoteepg.R;

import java.util.List;
import java.util.Map;

/**
 * Programme rows are bound by MyAdapter; any other row layout gets the from keys as the texts of
 * the to views.
 */
public class MySimpleAdapter extends MyAdapter {
	private final int mResource;
	private final String[] mFrom;
	private final int[] mTo;

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data);
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mResource == R.layout.activity_epg_channel_base_list) {
			return super.getView(position, convertView, parent);
		}
		// A new row view is inflated on every call, and convertView is never reused for these
		// layouts.
		View view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
		// mFrom needs at least as many entries as mTo. A key missing from the map shows the text
		// "null" through String.valueOf.
		for (int i = 0; i < mTo.length; i++) {
			((TextView) view.findViewById(mTo[i])).setText(String.valueOf(mData.get(position).get(mFrom[i])));
		}
		return view;
	}
}
