package com.calvotra.quickandeasy.assistivetouch.model;

import android.os.Handler;
import android.view.View;

import com.calvotra.quickandeasy.assistivetouch.view.floating.FloatingView;

/**
 * Helper for adding the capacity of double click to a 
 * {@link FloatingView}.
 * 
 */
public abstract class DoubleClickListener implements View.OnClickListener {
	/**
	 * Counts the taps in the current 200 ms window. It goes back to 0 once a single or double
	 * click is delivered.
	 */
	private int mClickNum = 0;

	@Override
	public void onClick(final View v) {
		mClickNum++;
		Handler handler = new Handler();
		// The view passed to onClick must be a FloatingView because it is cast before the
		// callbacks run.
		Runnable r = () -> {
			if (mClickNum != 0) {
				mClickNum = 0;
				DoubleClickListener.this.onSingleClick((FloatingView) v);
			}
		};
		// A second tap before the 200 ms check resets the count to 0, so the pending check skips
		// onSingleClick.
		if (mClickNum == 1) {
			handler.postDelayed(r, 200);
		} else if (mClickNum == 2) {
			mClickNum = 0;
			DoubleClickListener.this.onDoubleClick((FloatingView) v);
		}
	}

	/**
	 * The callback to be invoked when a double click is happened.
	 * 
	 * @param v
	 *            The target view.
	 */
	public abstract void onDoubleClick(final FloatingView v);

	/**
	 * The callback to be invoked when a single click is happened.
	 * 
	 * @param v
	 *            The target view.
	 */
	public abstract void onSingleClick(final FloatingView v);
}
