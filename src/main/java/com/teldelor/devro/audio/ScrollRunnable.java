package com.teldelor.devro.audio;

import android.widget.ScrollView;

/**
 * Scrolls the track information view to the saved vertical position.
 */
final class ScrollRunnable implements Runnable
{
    final Audio87386 player;
    final ScrollView scrollView;

    ScrollRunnable( Audio87386 player, ScrollView scrollView )
    {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // Only the vertical position is restored; the horizontal scroll is always set to 0.
        scrollView.scrollTo( 0, player.trackInfoScrollY );
    }
}
