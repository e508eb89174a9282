/*
 * Shows dialog 2 with only the item's title and URL. It removes dialog 3, clears the pending item
 * and task, empties artist, album, year and status text, and sets showingTrackInfo.
 */
package com.teldelor.devro.audio;

final class TrackInfoRunnableAlt implements Runnable {
    final Audio87399 owner;
    final AudioItem item;

    TrackInfoRunnableAlt(Audio87399 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.pendingTrackItem = null;
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getUrl();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
