/*
 * Dialog cancel callback that clears showingTrackInfo, the flag the track info callbacks set just
 * before showing dialog 2.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DialogCancelListenerBackup implements DialogInterface.OnCancelListener
{
    final Audio87388 player;

    DialogCancelListenerBackup( Audio87388 player )
    {
        this.player = player;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {
        player.showingTrackInfo = false;
    }
}
