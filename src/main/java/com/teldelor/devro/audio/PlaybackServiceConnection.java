package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and reconciles its playlist with the activity's. syncCacheStates runs on
 * every path.
 */
final class PlaybackServiceConnection
  implements ServiceConnection
{

    final Audio87382 audio;

    PlaybackServiceConnection(Audio87382 owner)
    {
        audio = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder or this cast throws.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // Only the Paused state needs extra handling at connect time.
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.progressTicker.start();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A non-empty service playlist replaces the activity's when matches says they differ.
            // Otherwise the activity's playlist is pushed to the service.
            if(serviceList != null && serviceList.size() != 0)
            {
                boolean replace = !audio.playlist.matches(serviceList);
                if(replace)
                {
                    // The activity adopts the service's playlist, and the adapter is repointed to
                    // the same object.
                    audio.playlist = serviceList;
                    audio.audioService.refresh();
                    audio.audioService.setAutoResume(Audio87382.autoResume);
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(serviceList);
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoResume(Audio87382.autoResume);
            }
            // The list position is restored and autoplay decided only on first load.
            if(audio.firstLoad)
            {
                audio.refreshList(audio.getListView());
            }
        }
        audio.syncCacheStates();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.serviceConnected = false;
    }
}
