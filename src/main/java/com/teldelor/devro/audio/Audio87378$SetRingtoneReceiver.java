/*
 * Receives the ringtone service's success and error broadcasts for the playlist screen, which
 * registers it in onStart and unregisters it in onStop, and keeps the screen reference it is built
 * with.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87378$SetRingtoneReceiver extends BroadcastReceiver {
    public Audio87378$SetRingtoneReceiver(Audio87378 activity) {
        super();
        this.activity = activity;
    }

    final Audio87378 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither result is shown to the user.
        if ("com.teldelor.devro.ahlam01.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.teldelor.devro.ahlam01.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
