/*
 * Builds one list row from a FullStory, showing its title, date and a thumbnail loaded over the
 * network through a Volley ImageLoader. The adapter passes in recycled rows, and getView reuses
 * each one along with the ViewHolder cached on it, so view lookups happen only when a row is first
 * inflated.
 */
package com.quatavel.thedollarbusiness.android.headerlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatavel.thedollarbusiness.android.AppController;
import com.quatavel.thedollarbusiness.android.R;
import com.quatavel.thedollarbusiness.android.modelobjects.FullStory;

public class BlogsListItem implements Item {
    private FullStory mBlog;
    private Context mContext;
    private ImageLoader mImageLoader;
    private String mItemtag;
    private int id;

    public BlogsListItem(final Context context, final FullStory blog, final String itemTag, int id) {
	mBlog = blog;
	mContext = context;
	// The loader comes from AppController at construction, and getView fetches it again if it is
	// still null.
	mImageLoader = AppController.getInstance().getImageLoader();
	mItemtag = itemTag;
	this.id = id;
    }

    @Override
    public int getViewType() {
	return TwoTextArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

	View vi = convertView;
	if (mImageLoader == null)
	    mImageLoader = AppController.getInstance().getImageLoader();
	ViewHolder holder;
	// A null convertView means there is no recycled row, so the layout is inflated and its child
	// views are stored in a ViewHolder set as the view's tag; a recycled view must carry such a
	// tag for the cast below.
	if (convertView == null) {
	    vi = inflater.inflate(R.layout.blogs_list_row_new, null);
	    holder = new ViewHolder();
	    holder.title = (TextView) vi.findViewById(R.id.textViewTitle);
	    holder.date = (TextView) vi.findViewById(R.id.textViewDate);
	    holder.imgNetWorkView = (NetworkImageView) vi.findViewById(R.id.thumbnail);
	    vi.setTag(holder);
	} else {
	    holder = (ViewHolder) vi.getTag();
	}
	// Every bind overwrites all three views, so nothing from the row's previous item stays
	// visible.
	holder.title.setText(mBlog.getTitle());
	holder.date.setText(mBlog.getDate());
	holder.imgNetWorkView.setImageUrl(mBlog.getImageUrl(), mImageLoader);
	return vi;
    }

    @Override
    public String getTag() {
	return mItemtag;
    }

    public static class ViewHolder {
	public TextView title;
	public TextView date;
	public NetworkImageView imgNetWorkView;
    }

    @Override
    public int getId() {
	return id;
    }
}
