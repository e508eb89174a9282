package com.teldelor.devro.audio;

import android.content.DialogInterface;

// cancels the loading task
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

	final Audio87394 owner;
	
	// constructor
	CancelTaskListener3(Audio87394 activity) {
		owner = activity;
	}
	
	public final void onCancel(final DialogInterface dialog) {
		// With no trackInfoTask, cancelling does nothing. cancel(true) may interrupt the task's running
		// thread.
		if (owner.trackInfoTask != null) {
			// cancel task 
			owner.trackInfoTask.cancel(true);
			owner.trackInfoTask = null;
			owner.pendingTrackInfo = null;
			owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
		}
	}

}
