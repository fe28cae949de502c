package com.quatavel.thedollarbusiness.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The home screen's strip of top stories, one page width per story, which the slide show steps
 * through.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	private final int mLimit;
	private final int mPageWidth;

	/**
	 * HomeFragment itself shows and hides the page indicator it passes in.
	 */
	public CustomHorizontalScrollView(Context context, int limit, int pageWidth, ImageView indicator) {
		super(context);
		mLimit = limit;
		mPageWidth = pageWidth;
	}

	/**
	 * Moves one page on; after the last of at most limit pages it goes back to the first.
	 */
	public void startSlideShow() {
		if (getChildCount() == 0 || mPageWidth <= 0) {
			return;
		}
		int pages = Math.min(mLimit, ((ViewGroup) getChildAt(0)).getChildCount());
		int next = Math.round((float) getScrollX() / mPageWidth) + 1;
		if (next >= pages) {
			next = 0;
		}
		smoothScrollTo(next * mPageWidth, 0);
	}
}
