/*
 * Fills the owner's track-info fields from a TrackInfoListener result and clears the pending item
 * and task before calling showDialog(2). The status text is always empty, and the item URL becomes
 * the description.
 */
package com.teldelor.devro.audio;

/**
 * Shows dialog 2 once track metadata arrives; a null result still shows the dialog, with empty
 * artist, album and year.
 */
final class TrackMetadataCallbackAlt implements TrackInfoListener {
    final Audio87399 owner;
    final AudioItem item;

    TrackMetadataCallbackAlt(Audio87399 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.pendingTrackItem = null;
        owner.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getUrl();
        owner.showingTrackInfo = true;
        // With the task cleared, the cancel listeners in this package, which test trackInfoTask
        // for null, do nothing afterwards.
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
