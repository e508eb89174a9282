/*
 * Broadcast receiver with an activity field; its onReceive handler ignores every intent it is
 * given.
 */
package com.teldelor.devro.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio87388$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio87388 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
