package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service
 */
public class Audio87399$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The owning activity; no constructor in this class assigns it.
	 */
	Audio87399 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
