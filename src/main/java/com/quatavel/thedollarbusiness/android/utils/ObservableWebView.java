/*
 * Forwards each scroll change as a distance moved rather than a position. After the WebView
 * handles the change, the callback gets the horizontal and vertical deltas. With no callback set,
 * scrolling behaves as in a plain WebView.
 */
package com.quatavel.thedollarbusiness.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports each change of its scroll position, horizontal and vertical, to a callback.
 */
public class ObservableWebView extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			// Example: scrolling from top 100 to 160 calls onScroll(0, 60), and scrolling back up
			// gives a negative second argument.
			mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	public interface OnScrollChangedCallback {
		/**
		 * Despite their names, l and t receive deltas, not positions.
		 */
		void onScroll(int l, int t);
	}
}
