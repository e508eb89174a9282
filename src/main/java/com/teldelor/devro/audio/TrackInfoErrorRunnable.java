/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 * trackInfoTask and pendingTrack are left as they were.
 */
package com.teldelor.devro.audio;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{

    final Audio87382 audio;

    TrackInfoErrorRunnable(Audio87382 owner)
    {
        audio = owner;
    }

    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
