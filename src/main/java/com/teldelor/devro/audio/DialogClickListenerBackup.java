/*
 * Dialog click callback that clears showingTrackInfo whichever button was pressed, since the which
 * argument is ignored.
 */
package com.teldelor.devro.audio;

import android.content.DialogInterface;

final class DialogClickListenerBackup implements DialogInterface.OnClickListener
{
    final Audio87388 player;
    
    DialogClickListenerBackup( Audio87388 player )
    {
        
        this.player = player;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {
        player.showingTrackInfo = false;
    }
}
