/*
 * Marks the track info as no longer showing on the owner Audio87394 whenever the dialog it is
 * attached to is cancelled.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

// listener for dialog cancellation

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio87394 owner;
	
	DialogCancelListener2(Audio87394 activity) {
		owner = activity;
	}
	
	public final void onCancel(final DialogInterface dialog) {
		owner.showingTrackInfo = false;
	}
}
