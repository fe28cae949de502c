/*
 * Backs an adapter view with a list of Magazine issues, held by reference, with one row per issue;
 * it inflates item_coverflow only when no recycled view is offered. Each row gets the issue's post
 * title and its cover loaded by Picasso, with the thumbnail drawable shown until the picture
 * arrives.
 */
package com.quatavel.thedollarbusiness.android.coverflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatavel.thedollarbusiness.android.R;
import com.quatavel.thedollarbusiness.android.modelobjects.Magazine;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The archive's covers: each issue's cover picture and its title.
 */
public class CoverFlowAdapter extends BaseAdapter {

	private Context mContext;
	private List<Magazine> mMagazines;

	public CoverFlowAdapter(Context context, List<Magazine> magazines) {
		mContext = context;
		mMagazines = magazines;
	}

	@Override
	public int getCount() {
		return mMagazines.size();
	}

	@Override
	public Object getItem(int position) {
		return mMagazines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays the same only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_coverflow, parent, false);
		}
		// A recycled row is refilled every time, so it never keeps the previous issue's title;
		// Picasso also drops the earlier load into the same ImageView.
		Magazine magazine = mMagazines.get(position);
		((TextView) view.findViewById(R.id.label)).setText(magazine.getPostTitle());
		Picasso.with(mContext).load(magazine.getImageUrl()).placeholder(R.drawable.ic_magazine_thumbnail)
				.into((ImageView) view.findViewById(R.id.image));
		return view;
	}
}
