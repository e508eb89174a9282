package com.teldelor.devro.audio;

// handler runnable to update track status

final class ProgressUpdater2 implements Runnable {

	final Audio87394 owner;
	
	// constructor
	ProgressUpdater2(Audio87394 activity) {
		owner = activity;
	}
	
	public final void run() {
		if (owner.audioService != null) {
			if (owner.seekBar != null) {
				// make progress bar follow
				int position = owner.audioService.getPosition();
				// -1 means no position: the bar, which clamps to 0, is reset and the time shows
				// 0:00.
				if (position != -1) {
					owner.seekBar.setProgress(position);
					owner.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					owner.seekBar.setProgress(position);
					owner.setCurrentTimeText("0:00");
				}
				// if still playing, update status again in 1s time
				if (owner.audioService.isPlaying()) {
					// Reposts itself every second only while playing. Once playback stops or
					// pauses, the loop ends until restarted.
					owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
				}				
			}
		}
	}
}
