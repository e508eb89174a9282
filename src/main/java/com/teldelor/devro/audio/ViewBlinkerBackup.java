package com.teldelor.devro.audio;

import android.view.View;

final class ViewBlinkerBackup implements Runnable
{
    final Audio87388 player;

    ViewBlinkerBackup( Audio87388 player )
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        if( player.timeCurrentView != null )
        {
            // Visibility follows playlistLoading before the flip, so runs alternate; nothing
            // changes while the view is null.
            if( player.playlistLoading )
            {
                player.timeCurrentView.setVisibility( View.VISIBLE );
            }
            else
            {
                player.timeCurrentView.setVisibility( View.INVISIBLE );
            }

            if( player.playlistLoading == false )
            {
                player.playlistLoading = true;
            }
            else
            {
                player.playlistLoading = false;
            }
        }
    }
}
