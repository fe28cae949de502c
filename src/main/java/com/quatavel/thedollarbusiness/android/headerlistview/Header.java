/*
 * A section row for TwoTextArrayAdapter: it reports the HEADER_ITEM view type, so the adapter
 * gives it only header views to recycle and disables taps on it, and it fills the separator text
 * with its name. It also carries a tag string for callers to read back.
 */
package com.quatavel.thedollarbusiness.android.headerlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.R;

/**
 * Section header row (a category or an author) above its items.
 */
public class Header implements Item {

	private final String name;
	private String mItemtag;

	public Header(Context context, String name, String itemTag) {
		this.name = name;
		mItemtag = itemTag;
	}

	@Override
	public int getViewType() {
		// HEADER_ITEM is declared second, so this is 1, inside the range given by
		// getViewTypeCount.
		return TwoTextArrayAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.header, null);
		}
		((TextView) view.findViewById(R.id.separator)).setText(name);
		return view;
	}

	@Override
	public String getTag() {
		return mItemtag;
	}

	@Override
	public int getId() {
		// Every header reports id 0.
		return 0;
	}
}
