/*
 * Receives SetRingtoneService results for the activity. It matches both the ringtone-set action
 * and the error action, but neither branch changes anything.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87375$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio87375 activity;

    /**
     * The activity registers this receiver in onStart and unregisters it in onStop.
     */
    public Audio87375$SetRingtoneReceiver(Audio87375 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
