/*
 * Stand-in, not the image view library itself (the served versions have no setImageUri(String)):
 * an ImageView that shows the image file at a path, with the member the magazine pages call.
 */
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubsamplingScaleImageView extends ImageView {

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUri(String path) {
		setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
