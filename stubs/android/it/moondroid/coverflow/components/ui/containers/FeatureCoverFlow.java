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
	/** A finger is on the covers; a touch has moved or may move them since they last came to rest. */
	private boolean mTouching;
	private boolean mTouchedSinceRest;
	/**
	 * Counts what Gallery posts: it moves its covers (a fling, or settling a cover into the
	 * centre) by posting one step after another.
	 */
	private int mPostedSteps;

	public FeatureCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The listener hears of every scroll, of each cover that comes to the centre, and of the
	 * centred cover once the covers come to rest after a touch.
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int postedSteps = mPostedSteps;
		boolean handled = super.onTouchEvent(event);
		int action = event.getActionMasked();
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		mTouchedSinceRest = true;
		// A lift that sets nothing moving leaves the covers at rest already.
		if (postedSteps == mPostedSteps) {
			reportIfAtRest();
		}
		return handled;
	}

	/**
	 * Each step is followed by a check queued right behind it: when the step posted no further
	 * one, the covers have stopped moving.
	 */
	@Override
	public boolean post(Runnable step) {
		final int postedSteps = ++mPostedSteps;
		boolean posted = super.post(step);
		super.post(new Runnable() {
			@Override
			public void run() {
				if (postedSteps == mPostedSteps) {
					reportIfAtRest();
				}
			}
		});
		return posted;
	}

	private void reportIfAtRest() {
		if (!mTouching && mTouchedSinceRest && mScrollPositionListener != null
				&& getSelectedItemPosition() != INVALID_POSITION) {
			mTouchedSinceRest = false;
			mScrollPositionListener.onScrolledToPosition(getSelectedItemPosition());
		}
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
