package com.teldelor.devro.audio;

import android.widget.ScrollView;

/**
 * Scrolls a view to the saved vertical position.
 * 
 */
final class ScrollToRunnable2 implements Runnable {
	final Audio87394 owner;
	final ScrollView view;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity
	 * @param view view
	 */
	ScrollToRunnable2(Audio87394 activity, ScrollView view) {
		owner = activity;
		this.view = view;
	}
	
	/**
	 * trackInfoScrollY is read when this runs, not when it was constructed.
	 */
	public final void run() {
		view.scrollTo(0, owner.trackInfoScrollY);
	}

}
