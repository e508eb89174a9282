/*
 * A broadcast receiver with an Audio87394 field whose onReceive takes no action on any intent.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87394$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio87394 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
