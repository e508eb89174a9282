package com.teldelor.devro.audio;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run, so that it
 * blinks while the task is reposted.
 */
final class ViewBlinker implements Runnable
{
    final Audio87386 player;

    ViewBlinker( Audio87386 player )
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        // Does nothing, and leaves timeVisible unchanged, while timeCurrent is null.
        if( player.timeCurrent != null )
        {
            // The view is shown if timeVisible was true before this run, then the flag flips, so
            // runs alternate between showing and hiding.
            if( player.timeVisible )
            {
                player.timeCurrent.setVisibility( View.VISIBLE );
            }
            else
            {
                player.timeCurrent.setVisibility( View.INVISIBLE );
            }

            player.timeVisible = !player.timeVisible;
        }
    }
}
