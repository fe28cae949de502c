/*
 * Shows a row from the list_item_one layout, holding a text and a date string that are each cut to
 * two lines.
 */
package com.quatavel.thedollarbusiness.android.headerlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.R;

public class ListItem implements Item {

    private final String mText1;
    private final String mDateString;
    private String mItemtag;
    private int id;

    public ListItem(final Context context, final String text1,final String dateString,
	    final String itemTag, int id) {

	mText1 = text1;
	mDateString = dateString;
	mItemtag =itemTag;
	this.id = id;
    }

    @Override
    public int getViewType() {
	return TwoTextArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

	View view;
	// Reuses a recycled row when one is given, but no holder is cached, so both TextViews are
	// looked up again on every bind.
	if (convertView == null) {
	    view = inflater.inflate(R.layout.list_item_one, null);
	} else {
	    view = convertView;
	}

	TextView text1 = (TextView) view.findViewById(R.id.list_content1);
	// The line limit is set on each bind, so a recycled view gets the same two-line limit.
	text1.setMaxLines(2);
	text1.setText(mText1);

	TextView textDate = (TextView) view.findViewById(R.id.list_content_date);
	textDate.setMaxLines(2);
	textDate.setText(mDateString);

	return view;
    }

    @Override
    public String getTag() {
	return mItemtag;
    }
    
    @Override
    public int getId() {
	return id;
    }

}
