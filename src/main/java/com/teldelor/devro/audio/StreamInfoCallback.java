/*
 * MetadataListener that builds the track info for a stream. It adds the current song to the title
 * and composes a stream text from status, listener counts, maximum listeners and bitrate. If no
 * stream data came back, it falls back to the bare title. Either way it blanks artist, album and
 * year, clears the task and opens dialog 2.
 */
package com.teldelor.devro.audio;

/**
 * Callback for stream metadata.
 */

final class StreamInfoCallback implements MetadataListener {

    final Audio87375 activity;
    final AudioItem item;

    StreamInfoCallback(Audio87375 audio, AudioItem audioItem)
    {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo)
    {
        activity.removeDialog(3);
        activity.pendingInfoItem = null;
        // This is a reference comparison with StreamInfo.empty(). Null or that very instance takes
        // the else branch: bare title and empty stream text.
        if(streamInfo != null && streamInfo != StreamInfo.empty())
        {
            // The platform line separator joins every part. Example: title Radio and song Tune
            // become Radio, a blank line, then Tune.
            String separator = System.getProperty("line.separator");
            // An empty song title leaves the title as the item's own.
            if(streamInfo.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            String status;
            int currentListeners;
            int uniqueListeners;
            int peakListeners;
            // Any nonzero status shows as online; only 0 shows as offline.
            if(streamInfo.getStatus() != 0)
                status = activity.getString(R.string.metadata_status_online);
            else
                status = activity.getString(R.string.metadata_status_offline);
            currentListeners = streamInfo.getCurrentListeners();
            uniqueListeners = streamInfo.getUniqueListeners();
            peakListeners = streamInfo.getPeakListeners();
            // Five lines in this order: status; current and unique listeners in one format string;
            // peak; max; bitrate. Each number goes through a formatted string resource.
            activity.trackInfoShoutcast = status + separator + activity.getString(R.string.metadata_current_listeners, currentListeners, uniqueListeners) + separator + activity.getString(R.string.metadata_peak_listeners, peakListeners) + separator + activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + separator + activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // These stay blank for streams in both branches, and the description always comes from the
        // item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
