/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the time text in
 * step. Because changes not made by the user are skipped, progress set by the updater runnables
 * never causes a seek.
 */
package com.teldelor.devro.audio;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio87378 activity;
    SeekBarListener(Audio87378 activity) {
        this.activity = activity;
    }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only update the audio service position if the user moved the seek bar.
        if (fromUser && activity.audioService != null) {
            if (activity.isCurrentPlaylistPlaying()) {
                // Seeks only when the activity's playlist is the one playing; otherwise only the
                // time label follows the drag.
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
