package com.teldelor.devro.audio;

/**
 * Shows track info with only title and URL. Unlike the metadata handlers, prepareTrackInfo runs
 * before the fields are filled.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final AudioActivity activity;
    final AudioItem     item;

    ShowTrackInfoRunnable(AudioActivity activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioActivity.hideLoading(activity);
        AudioActivity.prepareTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        AudioActivity.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
