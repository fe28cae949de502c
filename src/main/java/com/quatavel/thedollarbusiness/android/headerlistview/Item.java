/*
 * Contract for a list row: its view type, view, tag and numeric id.
 */
package com.quatavel.thedollarbusiness.android.headerlistview;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {
	public int getViewType();

	public View getView(LayoutInflater inflater, View convertView);
	
	public String getTag();
	
	public int getId();
}
