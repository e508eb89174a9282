package com.teldelor.devro.audio;

/**
 * Task which causes the seek bar and playback time indicator to be updated, so
 * the user knows how much of the current song has played. While playback
 * goes on, it posts itself again with a delay of one second.
 */
final class PlaybackProgressUpdater implements Runnable
{
    final Audio87386 player;

    PlaybackProgressUpdater( Audio87386 player )
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        // Nothing is updated or reposted until the service is bound.
        if( player.audioService != null )
        {
            if( player.seekBar != null )
            {
                final int current = player.audioService.getPosition();
                // A position of -1 still goes to the bar unchanged, but the time text falls back
                // to 0:00.
                if( current != -1 )
                {
                    player.seekBar.setProgress( current );
                    player.setCurrentTime( TimeFormatter.format( current ) );
                }
                else
                {
                    player.seekBar.setProgress( current );
                    player.setCurrentTime( "0:00" );
                }
                // Reposting only while playing lets the loop end by itself on pause or stop;
                // something else must post it again to resume.
                if( player.audioService.isPlaying() )
                {
                    // Keep updating while playing.
                    player.seekBar.postDelayed( player.seekUpdater, 1000 );
                }
            }
        }
    }
}
