package com.teldelor.devro.audio;

import android.content.DialogInterface;

/**
 * Dialog cancel callback. Cancels the running track info task, if any, and
 * removes the dialog.
 */
final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
    final Audio87386 player;

    CancelTaskListener2( Audio87386 player )
    {
        this.player = player;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {
        // Cancel the current retrieval of the track info.
        if( player.trackInfoTask != null )
        {
            // cancel(true) lets the running thread be interrupted. With no task, nothing happens
            // and dialog 3 stays.
            player.trackInfoTask.cancel( true );

            player.trackInfoTask = null;
            player.pendingItem = null;

            player.removeDialog( 3 );
        }
    }
}
