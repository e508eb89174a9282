package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the set ringtone service
 */
public class Audio87399$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio87399 activity;

	/**
	 * Registered in onStart for RINGTONE_SET and ERROR, and unregistered in onStop.
	 */
	public Audio87399$SetRingtoneReceiver(Audio87399 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither result is shown to the user.
		if ("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
