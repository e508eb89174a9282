/*
 * Turns stream metadata for an item into track-info fields on the activity and opens the track
 * info dialog. The fetching dialog and the pending item are cleared first. The title may gain the
 * current song title, and a multi-line stream summary is built. Artist, album and year are always
 * blanked, the description is the item URL, and trackInfoTask is cleared before the dialog is
 * shown.
 */
package com.teldelor.devro.audio;

final class PlayerStreamInfoHandler implements MetadataListener {
    final Audio87378 activity;
    final AudioItem     item;

    PlayerStreamInfoHandler(Audio87378 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        activity.removeDialog(Audio87378.GET_TRACK_INFO_DIALOG);
        activity.pendingTrackInfoItem = null;

        // null and the StreamInfo.empty() instance, compared by reference, both give the bare
        // title and an empty summary.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            final String nl = System.getProperty("line.separator");

            if (streamInfo.getSongTitle().length() > 0) {
                // A song title is appended after two line separators; an empty song title leaves
                // the item title alone.
                activity.trackInfoTitle = item.getTitle() + nl + nl + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status counts as online. Each statistic goes on its own line, formatted
            // by its string resource.
            final String status = streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            activity.trackInfoShoutcast = status + nl + activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + nl
                    + activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + nl + activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())
                    + nl + activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUrl();

        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio87378.TRACK_INFO_DIALOG);
    }
}
