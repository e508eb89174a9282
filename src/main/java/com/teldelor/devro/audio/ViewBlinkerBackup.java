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
            // Visibility follows timeVisible before the flip, so runs alternate; nothing
            // changes while the view is null.
            if( player.timeVisible )
            {
                player.timeCurrentView.setVisibility( View.VISIBLE );
            }
            else
            {
                player.timeCurrentView.setVisibility( View.INVISIBLE );
            }

            player.timeVisible = !player.timeVisible;
        }
    }
}
