package com.teldelor.devro.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Player service connection callback. Stores the bound service and brings the
 * player user interface and playlist in line with it.
 */
final class PlayerServiceConnection3 implements ServiceConnection
{
    final Audio87388 player;

    PlayerServiceConnection3( Audio87388 player )
    {
        this.player = player;
    }

    @Override
    public final void onServiceConnected( final ComponentName name, final IBinder service )
    {
        // The binder must be a ServiceBinder whose service is an AudioService, or these casts
        // throw ClassCastException.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceConnected = true;

        // The seek bar and status are refreshed before the playlists are reconciled.
        player.updateSeekBar();
        if( player.audioService.getState() == PlaybackState.Paused )
        {
            player.progressTicker.start();
        }

        // Sync our playlist with the one held by the service.
        if( player.playlist != null && player.audioService != null )
        {
            // Three outcomes: hand ours to an empty service, adopt the service's equivalent list,
            // or, if they differ, leave both unchanged.
            boolean replace = false;
            final Playlist serviceList = player.audioService.getPlaylist();
            // The service has an empty or null playlist - let it get ours.
            if( serviceList == null || serviceList.size() == 0 )
            {
                replace = true;
            }
            else
            {
                boolean sync = false;
                if( player.playlist.matches( serviceList ) )
                {
                    sync = true;
                }

                if( sync )
                {
                    // Take over the service's playlist.
                    player.playlist = serviceList;
                    // After adopting, player.playlist and the adapter both refer to the service's
                    // own list object.
                    player.audioService.refresh();
                    player.audioService.setAutoResume( Audio87388.autoResume );
                    // Update the visible list.
                    final PlaylistAdapter adapter;
                    adapter = (PlaylistAdapter) player.getListAdapter();
                    if( adapter != null )
                    {
                        adapter.setPlaylist( serviceList );
                    }
                }
            }
            if( replace )
            {
                // Order: hand over the list, sync it, then restore the position.
                player.audioService.setPlaylist( player.playlist );
                player.audioService.refresh();
                player.audioService.setAutoResume( Audio87388.autoResume );
            }

            // First-load work runs only when both playlist and service exist, and only after the
            // playlists are reconciled.
            if( player.firstLoad )
            {
                player.refreshList( player.getListView() );
            }
        }
        player.syncCacheStates();
    }

    @Override
    public final void onServiceDisconnected( final ComponentName name )
    {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceConnected = false;
    }
}
