/*
 * Receives audio cache broadcasts for the player screen and takes no action on any of them.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87382$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio87382 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }

}
