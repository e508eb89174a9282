package com.teldelor.devro.audio;

import android.view.View;

// blinks the time view by toggling its visibility

final class BlinkRunnable4 implements Runnable {

	final Audio87394 owner;
	
	// Constructor.
	BlinkRunnable4(Audio87394 activity) {
		owner = activity;
	}
	
	/**
	 * Each run flips timeVisible and the visibility with it. It never reposts itself, so
	 * the caller must repost it to keep blinking.
	 */
	public final void run() {
		if (owner.currentTimeView != null) {
			if (owner.timeVisible) {
				owner.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				owner.currentTimeView.setVisibility(View.INVISIBLE);
			}
			owner.timeVisible = !owner.timeVisible;
		}
	}
}
