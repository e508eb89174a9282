package com.teldelor.devro.audio;

import android.widget.SeekBar;

/**
 * Seek bar listener.
 * 
 */
final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Activity.
	 */
	final Audio87388 owner;
	
	/**
	 * Constructor.
	 * 
	 * @param activity activity
	 */
	AudioSeekListener(Audio87388 activity) {
		owner = activity;
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Only user drags act; progress set from code also fires this callback and must not cause
		// a seek.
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

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// does nothing
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// does nothing
	}

}
