package com.teldelor.devro.audio;

/**
 * Callback that shows the track dialog once
 * streaming metadata has been loaded.
 */
final class PlayerMetadataListener implements MetadataListener {
  
  private final AudioItem item;
  private final AudioActivity owner; //reference to parent

  PlayerMetadataListener(AudioActivity activity, AudioItem currentItem) {
    this.owner = activity;
    this.item = currentItem;
  }

  @Override
  public final void onMetadata(final StreamInfo info) {
    // Dialog 3 is removed and the blinker reset before any dialog fields are filled in.
    owner.removeDialog(3);
    owner.resetBlinker();
    
    // The check is by reference: only the exact StreamInfo.empty() instance counts as no metadata.
    if (info != null && info != StreamInfo.empty()) {
      String separator = System.getProperty("line.separator");

      if (info.getSongTitle().length() > 0) {
        // A blank line separates the description from the stream title, e.g. "News" + "\n\n" +
        // "Live".
        owner.description = item.getDescription() + separator + separator + info.getSongTitle();
      }
      else {
        owner.description = item.getDescription();
      }

      // Any nonzero status counts as online.
      String online = (info.getStatus() != 0) ? owner.getString(R.string.metadata_status_online) :
        owner.getString(R.string.metadata_status_offline);

      owner.statusText = online + separator +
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
      owner.description = item.getDescription();
      owner.statusText = "";
    }

    // Stream metadata has no artist, album or url, so values from an earlier track lookup are
    // cleared.
    owner.artist = "";
    owner.album = "";
    owner.url = "";
    owner.artwork = item.getArtwork();
    owner.assignDialogButtons();
    owner.dialogOpen = true;
    owner.displayProgressBar();
    owner.showDialog(2);
  }
}
