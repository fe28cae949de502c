package com.quatavel.thedollarbusiness.android.headerlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter over header and item rows; each Item draws its own row.
 */
public class TwoTextArrayAdapter extends ArrayAdapter<Item> {

	private LayoutInflater mInflater;

	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	public TwoTextArrayAdapter(Context context, List<Item> items) {
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	/**
	 * Headers only name a section, so they can't be tapped.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(mInflater, convertView);
	}
}
