/*
 * Fills the activity's track-info fields from a TrackInfo result and opens the track info dialog
 * after removing the fetching dialog. Title and description always come from the item. Artist,
 * album and year come from the result, or are blank when it is null. The stream summary is always
 * cleared, and trackInfoTask is cleared before showing.
 */
package com.teldelor.devro.audio;

final class TrackInfoHandler implements TrackInfoListener {
    final Audio87378 activity;
    final AudioItem     item;

    TrackInfoHandler(Audio87378 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Audio87378.GET_TRACK_INFO_DIALOG);
        activity.pendingTrackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUrl();

        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio87378.TRACK_INFO_DIALOG);
    }
}
