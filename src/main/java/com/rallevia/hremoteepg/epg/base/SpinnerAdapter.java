/*
 * Tints the drop-down row at positionSelected and clears the tint on every other row.
 */
package com.rallevia.hremoteepg.epg.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rallevia.hremoteepg.R;

import java.util.List;

/**
 * Spinner items whose drop-down marks the selected entry.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
	private int positionSelected = 0;

	public SpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	public void setPositionSelected(int position) {
		// Takes effect the next time drop-down rows are drawn; nothing is redrawn here.
		positionSelected = position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		// The transparent branch matters for recycled rows, which may still carry the highlight
		// from an earlier position.
		view.setBackgroundResource(position == positionSelected ? R.color.menu_half_bg : R.color.transparent);
		return view;
	}
}
