/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio87394 screen and
 * takes no action on either.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87394$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio87394 activity;
	
	public Audio87394$SetRingtoneReceiver(Audio87394 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions are matched, but neither branch changes any state.
		if ("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
