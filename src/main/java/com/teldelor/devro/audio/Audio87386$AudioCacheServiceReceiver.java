package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; every intent it gets is ignored.
 */
public class Audio87386$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio87386 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling in this activity
	} 
}
