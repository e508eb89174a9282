/*
 * Fills the owner's track-info fields from loaded TrackInfo for one AudioItem and then shows the
 * track dialog. The loading dialog and pending item are cleared before any field is set.
 */
package com.teldelor.devro.audio;

/**
 * Callback that shows the track dialog once
 * track information has been loaded.
 */
final class InfoLoadedListener implements TrackInfoListener {
  
  private final AudioItem item;
  private final Audio87394 owner;

  InfoLoadedListener(Audio87394 activity, AudioItem currentItem) {
    this.owner = activity;
    this.item = currentItem;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo info) {
    owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
    owner.pendingTrackInfo = null;
    owner.trackInfoTitle = item.getDescription();

    if (info != null) {
      owner.trackInfoArtist = info.getArtist();
      owner.trackInfoAlbum = info.getAlbum();
      owner.trackInfoYear = info.getYear();
    }
    else {
      // Null info still opens the dialog, with empty artist, album and year beside the title and
      // artwork.
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }

    // The stream status text is blanked here; only the metadata listeners fill it.
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.getArtwork();
    owner.showingTrackInfo = true;
    owner.trackInfoTask = null;
    owner.showDialog(Audio87394.DIALOG_TRACK_INFO);
  }
}
