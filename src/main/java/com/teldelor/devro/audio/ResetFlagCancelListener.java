/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled,
 * matching the click listener.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio87378 activity;
    ResetFlagCancelListener(Audio87378 activity) {
        this.activity = activity;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
