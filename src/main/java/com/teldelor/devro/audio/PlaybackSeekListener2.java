package com.teldelor.devro.audio;

import android.widget.SeekBar;

/**
 * Seek bar listener.
 * 
 */
final class PlaybackSeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio87394 owner;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity
	 */
	PlaybackSeekListener2(Audio87394 activity) {
		owner = activity;
	}

	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Only user drags act; progress set from code, such as by ProgressUpdater2, also fires
		// this callback and must not seek.
		if (fromUser && owner.audioService != null) {
			// seek the service, then update the related time field
			if (owner.isPlayingPlaylist()) {
				// The service seeks only when isPlayingPlaylist() holds; otherwise only the time
				// label follows the thumb.
				owner.audioService.seekTo(progress);
			}
			owner.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// does nothing
	}

	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// does nothing
	}

}
