/*
 * Removes dialog 3 and shows a long toast that track info is unavailable, leaving trackInfoTask
 * and trackInfoItem untouched.
 */
package com.teldelor.devro.audio;

import android.widget.Toast;

final class UnableToGetTrackInfoTaskBackup implements Runnable
{
    final Audio87388 player;

    UnableToGetTrackInfoTaskBackup( Audio87388 player )
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog( 3 );

        Toast.makeText( player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
