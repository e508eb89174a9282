/*
 * Shows the track dialog using only the item's own description and artwork. The loading dialog is
 * removed and the pending item and task are cleared first.
 */
package com.teldelor.devro.audio;

/**
 * Runnable object that displays a dialog box
 * with the track's own text information.
 */
final class ShowTrackDialogRunnable implements Runnable {

  private final AudioItem item;
  private final Audio87394 owner;
  
  ShowTrackDialogRunnable(Audio87394 activity, AudioItem metaItem) {
    this.owner = activity;
    this.item = metaItem;
  }

  @Override
  public final void run() {
    owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
    owner.pendingTrackInfo = null;
    owner.trackInfoTask = null;
    owner.trackInfoTitle = item.getDescription();
    // No source is available for these fields here, so they are emptied rather than kept from an
    // earlier track.
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.getArtwork();
    owner.showingTrackInfo = true;
    owner.showDialog(Audio87394.DIALOG_TRACK_INFO);
  }
}
