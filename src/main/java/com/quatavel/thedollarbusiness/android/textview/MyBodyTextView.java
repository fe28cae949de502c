/*
 * Each of the three constructors, whether the view is inflated from XML or built in code, ends in
 * init, which loads Roboto Regular from assets and makes it the view's typeface.
 */
package com.quatavel.thedollarbusiness.android.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws body text with the font/Roboto-Regular.ttf font from assets.
 */
public class MyBodyTextView extends TextView {

	public MyBodyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyBodyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyBodyTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// A new Typeface is read from assets for each view built; none is kept for reuse.
		Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Regular.ttf");
		setTypeface(mTypeface);
	}

}
