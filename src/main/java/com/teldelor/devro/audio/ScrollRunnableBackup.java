/*
 * Scrolls the given ScrollView to trackInfoScrollY, read when run rather than when built, with the
 * horizontal position fixed at zero.
 */
package com.teldelor.devro.audio;

import android.widget.ScrollView;

final class ScrollRunnableBackup implements Runnable
{
    final Audio87388 player;
    final ScrollView scrollView;

    ScrollRunnableBackup( Audio87388 player, ScrollView scrollView )
    {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo( 0, player.trackInfoScrollY );
    }
}
