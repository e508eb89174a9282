package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Dialog cancel callback. Clears the track info flag when the dialog is
 * cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio87386 player;

    DialogCancelListener( Audio87386 player )
    {
        this.player = player;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {
        // Together with DialogClickListener, both ways of leaving the dialog reset this flag.
        player.showingTrackInfo = false;
    }
}
