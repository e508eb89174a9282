package com.teldelor.devro.audio;

import android.widget.Toast;

/**
 * Task which removes the dialog and tells the user that the track info could
 * not be obtained.
 */
final class UnableToGetTrackInfoTask implements Runnable
{
    final Audio87386 player;

    UnableToGetTrackInfoTask( Audio87386 player )
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        // showingTrackInfo and the track info fields stay untouched; only the dialog goes and a
        // toast appears.
        player.removeDialog( 3 );

        Toast.makeText( player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
