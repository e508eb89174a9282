/*
 * Click listener that clears the activity's showingTrackInfo flag. It ignores which button was
 * pressed.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Clears the track info flag on click.
 */

final class ClickFlagListenerAlt implements DialogInterface.OnClickListener {

    final Audio87375 activity;

    ClickFlagListenerAlt(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
