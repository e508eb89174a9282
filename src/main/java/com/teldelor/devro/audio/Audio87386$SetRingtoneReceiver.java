/*
 * Listens for the ringtone service's two result broadcasts for the activity, which registers it in
 * onStart and unregisters it in onStop. Each action is matched, but neither branch does any work.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87386$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio87386 activity;
	
	public Audio87386$SetRingtoneReceiver(Audio87386 activity)
	{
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
