/*
 * Receiver that the activity registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR actions and unregisters in onStop. It keeps the activity but takes no action on either
 * broadcast.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87388$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio87388 activity;

    public Audio87388$SetRingtoneReceiver(Audio87388 activity) {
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
