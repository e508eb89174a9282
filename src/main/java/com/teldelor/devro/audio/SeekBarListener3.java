/*
 * Handles user drags on the seek bar. The progress is shown as elapsed time, and the service seeks
 * there only if the owner is playing its playlist.
 */
package com.teldelor.devro.audio;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
  private final Audio87394 owner;

  SeekBarListener3(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress,
                                boolean fromUser) {
    // Changes made in code (fromUser false), such as setProgress calls, are ignored, so they
    // trigger no seek.
    if (fromUser && owner.audioService != null) {
      if (owner.isPlayingPlaylist())
        owner.audioService.seekTo(progress);

      owner.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
