/*
 * Builds the track dialog text from streaming metadata for one AudioItem and shows the dialog.
 * With metadata, the song title is added to the title and a multi-line status block is built.
 * Without it, only the item's description is used. Artist, album and year are always blanked, and
 * the artwork goes into the description field.
 */
package com.teldelor.devro.audio;

/**
 * Callback that shows the track dialog once
 * streaming metadata has been loaded.
 */
final class PlayerMetadataListener implements MetadataListener {
  
  private final AudioItem item;
  private final Audio87394 owner; //reference to parent

  PlayerMetadataListener(Audio87394 activity, AudioItem currentItem) {
    this.owner = activity;
    this.item = currentItem;
  }

  @Override
  public final void onMetadata(final StreamInfo info) {
    // The loading dialog is removed and the pending item cleared before the fields are filled in.
    owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
    owner.pendingTrackInfo = null;
    
    // Both null and the marker returned by StreamInfo.empty() count as no metadata; the second
    // test compares references.
    if (info != null && info != StreamInfo.empty()) {
      String separator = System.getProperty("line.separator");

      // An empty song title leaves just the description. Otherwise a blank line separates the
      // description from the song title.
      if (info.getSongTitle().length() > 0) {
        owner.trackInfoTitle = item.getDescription() + separator + separator + info.getSongTitle();
      }
      else {
        owner.trackInfoTitle = item.getDescription();
      }

      // Any nonzero status counts as online.
      String online = (info.getStatus() != 0) ? owner.getString(R.string.metadata_status_online) :
        owner.getString(R.string.metadata_status_offline);

      // Five lines joined by the platform line separator: status, current and unique listeners,
      // peak, max and bitrate.
      owner.trackInfoShoutcast = online + separator +
                           owner.getString(R.string.metadata_current_listeners, 
                           info.getCurrentListeners(), info.getUniqueListeners()) +
                           separator +
                           owner.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) +
                           separator +
                           owner.getString(R.string.metadata_max_listeners, info.getMaxListeners()) +
                           separator +
                           owner.getString(R.string.metadata_bitrate, info.getBitrate());
    }
    else {
      //No metadata: fall back to the track description.
      owner.trackInfoTitle = item.getDescription();
      owner.trackInfoShoutcast = "";
    }

    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoDescription = item.getArtwork();
    owner.showingTrackInfo = true;
    owner.trackInfoTask = null;
    owner.showDialog(Audio87394.DIALOG_TRACK_INFO);
  }
}
