/*
 * Stand-in, not the cover flow library itself (no registry serves it): a framework Gallery that
 * shows the adapter's covers side by side, with the members the magazine archive calls.
 */
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FeatureCoverFlow extends Gallery {

	public interface OnScrollPositionListener {
		void onScrolledToPosition(int position);

		void onScrolling();
	}

	private OnScrollPositionListener mScrollPositionListener;

	public FeatureCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener hears of every scroll, and of the cover that ends up in the centre.
	 */
	public void setOnScrollPositionListener(OnScrollPositionListener listener) {
		mScrollPositionListener = listener;
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mScrollPositionListener.onScrolledToPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mScrollPositionListener != null) {
			mScrollPositionListener.onScrolling();
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public void scrollToPosition(int position) {
		setSelection(position, true);
	}

	/**
	 * This flow has two ends, so there is no endless position to go to.
	 */
	public void scrollToPositionIfEndless(int position) {
	}
}
