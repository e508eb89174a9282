/*
 * TrackInfoListener that, once track info arrives, removes dialog 3, writes the item's title and
 * description and the result's artist, album and year into the activity, clears the task and opens
 * dialog 2.
 */
package com.teldelor.devro.audio;

/**
 * Metadata callback implementation.
 */

final class MetadataCallback implements TrackInfoListener {

    final Audio87375 activity;
    final AudioItem item;

    MetadataCallback(Audio87375 audio, AudioItem audioItem)
    {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if(trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else
        {
            // A null result still opens the dialog, with blank artist, album and year instead of
            // values left over from an earlier item.
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
