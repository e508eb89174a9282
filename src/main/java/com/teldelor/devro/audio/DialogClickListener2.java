/*
 * Marks the track info as no longer showing on the owner Audio87394 for any button click, whatever
 * the value of which.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

// listener for dialog buttons

final class DialogClickListener2 implements DialogInterface.OnClickListener {

	final Audio87394 owner;
	
	DialogClickListener2(Audio87394 activity) {
		owner = activity;
	}
	
	public final void onClick(final DialogInterface dialog, final int which) {
		owner.showingTrackInfo = false;
	}

}
