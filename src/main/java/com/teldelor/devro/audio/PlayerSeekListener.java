package com.teldelor.devro.audio;

import android.widget.SeekBar;

final class PlayerSeekListener
  implements SeekBar.OnSeekBarChangeListener
{

    final Audio87382 audio;

    PlayerSeekListener(Audio87382 owner)
    {
        audio = owner;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Only user drags act here; setProgress calls from the progress updater arrive with
        // fromUser false and are ignored.
        if(fromUser && audio.audioService != null)
        {
            // Seeks only while a playlist is playing, but the time label still follows the thumb.
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
