package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Dialog click callback. Clears the track info flag when a dialog button is
 * pressed.
 */
final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio87386 player;

    DialogClickListener( Audio87386 player )
    {
        this.player = player;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        // The which argument is ignored, so every button clears the flag the same way.
        player.showingTrackInfo = false;
    }
}
