/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the player screen
 * but acts on neither, so setting a ringtone gives no feedback here.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87382$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio87382 activity;

    public Audio87382$SetRingtoneReceiver(Audio87382 activity) {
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
