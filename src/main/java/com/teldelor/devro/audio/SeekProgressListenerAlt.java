/*
 * Acts only on seek-bar changes made by the user, and only while the playback service is bound;
 * the start and stop of tracking do nothing.
 */
package com.teldelor.devro.audio;

import android.widget.SeekBar;

final class SeekProgressListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio87399 owner;

    SeekProgressListenerAlt(Audio87399 owner) {
        this.owner = owner;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            // The service seeks only when it plays this playlist, but the time label follows the
            // drag in either case.
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
