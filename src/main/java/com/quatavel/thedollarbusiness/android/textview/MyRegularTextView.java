/*
 * Same pattern with Roboto Regular: every constructor calls init, which loads
 * font/Roboto-Regular.ttf from the app's assets again for each view and sets it as the typeface.
 */
package com.quatavel.thedollarbusiness.android.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyRegularTextView extends TextView {

	public MyRegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRegularTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Regular.ttf");
		setTypeface(mTypeface);
	}

}
