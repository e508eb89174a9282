package com.teldelor.devro.audio;

/**
 * Fills track info from the item's tags and opens dialog 2.
 */
final class TrackInfoHandler implements TrackInfoListener {
    final AudioActivity activity;
    final AudioItem     item;

    TrackInfoHandler(AudioActivity activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        AudioActivity.hideLoading(activity);

        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank rather than keeping the previous
        // item's values.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Stream details are cleared because this path has none.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        AudioActivity.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        AudioActivity.prepareTrackInfo(activity);
        activity.showDialog(2);
    }
}
