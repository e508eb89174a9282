package com.teldelor.devro.audio;

/**
 * Runnable object that displays a dialog box
 * with the track's own text information.
 */
final class ShowTrackDialogRunnable implements Runnable {

  private final AudioItem item;
  private final AudioActivity owner;
  
  ShowTrackDialogRunnable(AudioActivity activity, AudioItem metaItem) {
    this.owner = activity;
    this.item = metaItem;
  }

  @Override
  public final void run() {
    // Shows only the item's own description and artwork. Every looked-up field is cleared, so
    // nothing from an earlier track remains.
    owner.removeDialog(3);
    owner.resetBlinker();
    owner.displayProgressBar();
    owner.description = item.getDescription();
    owner.artist = "";
    owner.album = "";
    owner.url = "";
    owner.statusText = "";
    owner.artwork = item.getArtwork();
    owner.assignDialogButtons();
    owner.dialogOpen = true;
    owner.showDialog(2);
  }
}
