/*
 * A broadcast receiver for audio cache events whose onReceive does nothing, so a broadcast it
 * receives has no effect on the activity.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87375$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio87375 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
