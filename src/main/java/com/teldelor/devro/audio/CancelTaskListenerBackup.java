/*
 * Dialog cancel callback that stops a running track info fetch by cancelling trackInfoTask with
 * interruption, then clears the task and its item.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class CancelTaskListenerBackup implements DialogInterface.OnCancelListener
{
    final Audio87388 player;

    CancelTaskListenerBackup( Audio87388 player )
    {
        this.player = player;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {
        // Cancel the current retrieval of the track info.
        if( player.trackInfoTask != null )
        {
            player.trackInfoTask.cancel( true );

            player.trackInfoTask = null;
            player.trackInfoItem = null;

            // Runs only when a task existed; otherwise cancelling changes nothing.
            player.removeDialog( 3 );
        }
    }
}
