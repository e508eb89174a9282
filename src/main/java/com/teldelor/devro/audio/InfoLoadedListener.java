package com.teldelor.devro.audio;

/**
 * Callback that shows the track dialog once
 * track information has been loaded.
 */
final class InfoLoadedListener implements TrackInfoListener {
  
  private final AudioItem item;
  private final AudioActivity owner;

  InfoLoadedListener(AudioActivity activity, AudioItem currentItem) {
    this.owner = activity;
    this.item = currentItem;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo info) {
    owner.removeDialog(3);
    owner.resetBlinker();
    owner.description = item.getDescription();

    // Null info leaves artist, album and url empty rather than null.
    if (info != null) {
      owner.artist = info.getArtist();
      owner.album = info.getAlbum();
      owner.url = info.getYear();
    }
    else {
      owner.artist = "";
      owner.album = "";
      owner.url = "";
    }

    // Track info has no stream status, so status text from an earlier stream lookup is cleared.
    owner.statusText = "";
    owner.artwork = item.getArtwork();
    owner.assignDialogButtons();
    owner.dialogOpen = true;
    owner.displayProgressBar();
    owner.showDialog(2);
  }
}
