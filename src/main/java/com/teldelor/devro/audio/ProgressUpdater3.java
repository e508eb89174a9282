/*
 * Updates the seek bar and elapsed-time text from the playback position. While the service is
 * playing, it posts owner.progressUpdater again after 1000 ms.
 */
package com.teldelor.devro.audio;

final class ProgressUpdater3 implements Runnable {
  
  private final Audio87394 owner; //reference to parent

  ProgressUpdater3(Audio87394 activity) {
    this.owner = activity;
  }

  @Override
  public final void run() {
    if (owner.audioService == null) {
      return;
    }
      
    if (owner.seekBar != null) {
      int position = owner.audioService.getPosition();
      
      if (position != -1) {
        owner.seekBar.setProgress(position);
        owner.setCurrentTimeText(TimeFormatter.format(position));
      }
      else {
        // A position of -1 still goes to the bar unchanged, while the text shows 0:00.
        owner.seekBar.setProgress(position);
        owner.setCurrentTimeText("0:00");
      }
      
      //Repeat every second while playing:
      if (owner.audioService.isPlaying())
        owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
    }
  }
}
