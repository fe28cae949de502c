/*
 * All three constructors, for inflation from XML or creation in code, finish by calling init,
 * which makes Roboto Bold from assets the view's typeface.
 */
package com.quatavel.thedollarbusiness.android.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws bold text with the font/Roboto-Bold.ttf font from assets.
 */
public class MyBoldTextView extends TextView {

	public MyBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyBoldTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Bold.ttf");
		// This runs after the superclass constructor has applied the XML attributes, so this face
		// replaces any typeface those attributes set.
		setTypeface(mTypeface);
	}

}
