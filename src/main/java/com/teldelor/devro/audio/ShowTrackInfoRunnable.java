package com.teldelor.devro.audio;

/**
 * Shows track info with only title and URL. Unlike the metadata handlers, trackInfoTask is cleared
 * before the fields are filled.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audio87378 activity;
    final AudioItem     item;

    ShowTrackInfoRunnable(Audio87378 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio87378.GET_TRACK_INFO_DIALOG);
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUrl();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio87378.TRACK_INFO_DIALOG);
    }
}
