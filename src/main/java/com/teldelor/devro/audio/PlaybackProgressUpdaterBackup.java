/*
 * Moves the seek bar and current time text to the service's playback position, then reposts
 * progressRunnable one second later while playback continues, so updates stop once playing ends.
 */
package com.teldelor.devro.audio;

final class PlaybackProgressUpdaterBackup implements Runnable
{
    final Audio87388 player;

    PlaybackProgressUpdaterBackup( Audio87388 player )
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        if( player.audioService != null )
        {
            if( player.seekBar != null )
            {
                final int current = player.audioService.getPosition();
                if( current != -1 )
                {
                    player.seekBar.setProgress( current );
                    player.setCurrentTimeText( TimeFormatter.format( current ) );
                }
                else
                {
                    // A position of -1 still goes to setProgress, but the time text shows 0:00
                    // instead of a formatted -1.
                    player.seekBar.setProgress( current );
                    player.setCurrentTimeText( "0:00" );
                }
                if( player.audioService.isPlaying() )
                {
                    // Keep updating while playing.
                    player.seekBar.postDelayed( player.progressRunnable, 1000 );
                }
            }
        }
    }
}
