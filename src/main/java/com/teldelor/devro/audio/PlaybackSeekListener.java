/*
 * Seek bar listener that moves playback to a position the user drags to and updates the elapsed
 * time label. The two touch callbacks do nothing.
 */
package com.teldelor.devro.audio;

import android.widget.SeekBar;

/**
 * Playback seek listener.
 */

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio87375 activity;

    PlaybackSeekListener(Audio87375 audio)
    {
        activity = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Changes from setProgress, such as those made by ProgressUpdater, arrive with fromUser
        // false and are ignored, so they never seek.
        if(fromUser && activity.audioService != null)
        {
            // When another playlist is playing, only the label follows the drag; the service
            // position stays put.
            if(activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
