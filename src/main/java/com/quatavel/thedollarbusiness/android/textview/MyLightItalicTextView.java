/*
 * TextView that sets the Roboto Light Italic font from assets/font in each of its three
 * constructors, so the font applies whether the view is inflated from XML or created in code.
 */
package com.quatavel.thedollarbusiness.android.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyLightItalicTextView extends TextView {

	public MyLightItalicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyLightItalicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyLightItalicTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Typeface mTypeface = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-LightItalic.ttf");
		setTypeface(mTypeface);
	}

}
