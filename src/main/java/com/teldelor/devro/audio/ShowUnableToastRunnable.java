package com.teldelor.devro.audio;

import android.widget.Toast;

final class ShowUnableToastRunnable implements Runnable {

	final Audio87394 owner;
	
	ShowUnableToastRunnable(Audio87394 activity) {
		owner = activity;
	}

	/**
	 * Closes the loading dialog and reports the failure. Refresh progress and the info fields are
	 * left as they are.
	 */
	public final void run() {
		// close the loading dialog
		owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
