/*
 * Acts only on drags by the user. setProgress calls from the position ticker arrive with fromUser
 * false and are ignored, so updating the bar never seeks.
 */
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

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            // Seeking happens only while the player's playlist is this one, but the time label
            // follows the drag either way.
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
