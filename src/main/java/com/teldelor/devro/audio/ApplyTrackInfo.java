/*
 * Runnable that fills the activity's track info fields from the AudioItem's own title and
 * description, blanks artist, album, year and the stream text, then shows dialog 2 with
 * showingTrackInfo set.
 */
package com.teldelor.devro.audio;

/**
 * Shows track info without extra metadata.
 */

final class ApplyTrackInfo implements Runnable {

    final Audio87375 activity;
    final AudioItem item;

    ApplyTrackInfo(Audio87375 audio, AudioItem audioItem)
    {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 goes and the pending item and task are cleared first, so a later
        // CancelTaskListener finds no task and does nothing.
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
