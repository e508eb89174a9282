package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; every intent it gets is dropped unused.
 */
public class Audio87378$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio87378 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
