package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button of the attached dialog is pressed; which button is
 * ignored.
 */
final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    final Audio87378 activity;
    ResetFlagClickListener(Audio87378 activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
