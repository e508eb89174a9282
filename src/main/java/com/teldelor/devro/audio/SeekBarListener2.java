package com.teldelor.devro.audio;

import android.widget.SeekBar;

/**
 * Seek bar callback. This is called when the user slides a finger over
 * the seek bar to change the position of playback. We must re-sync the
 * playback position and time indicator. There is no need to bother when
 * the call is programmatic.
 */
final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio87386 player;

    SeekBarListener2( Audio87386 player )
    {
        this.player = player;
    }

    @Override
    public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        // Programmatic changes, such as the updater's setProgress calls, are ignored, so they
        // never cause a seek.
        if( fromUser && player.audioService != null )
        {
            // Otherwise only the time text follows the thumb and the service is not asked to seek.
            if( player.isPlaylistPlaying() )
            {
                player.audioService.seekTo( progress );
            }

            player.setCurrentTime( TimeFormatter.format( progress ) );
        }
    }

    @Override
    public final void onStartTrackingTouch( SeekBar seekBar )
    {
    }

    @Override
    public final void onStopTrackingTouch( SeekBar seekBar )
    {
    }
}
