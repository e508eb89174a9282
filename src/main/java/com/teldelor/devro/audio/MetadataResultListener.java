/*
 * Handles the stream-metadata result for one item. It closes progress dialog 3, builds the title
 * and a Shoutcast summary, blanks the other track-info fields, and opens dialog 2. When no
 * metadata came back, only the item's own title is used and the Shoutcast text is empty.
 */
package com.teldelor.devro.audio;

final class MetadataResultListener
  implements MetadataListener
{

    final Audio87382 audio;
    final AudioItem item;

    MetadataResultListener(Audio87382 owner, AudioItem audioItem)
    {
        audio = owner;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo)
    {
        // The progress dialog is closed and the pending track cleared before any fields are
        // filled.
        audio.removeDialog(3);
        audio.pendingTrack = null;
        // The comparison with StreamInfo.empty() is by reference, so only that exact instance
        // counts as no data.
        if(streamInfo == null || streamInfo == StreamInfo.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            // The platform line separator is used for all the line breaks below.
            String nl = System.getProperty("line.separator");
            // For example, an item titled "Radio" playing "Song" shows "Radio", a blank line, then
            // "Song".
            if(streamInfo.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + nl + nl + streamInfo.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            String status;
            // Any nonzero status counts as online.
            if(streamInfo.getStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            // Current and unique listener counts share one formatted string. The full text runs:
            // status, current, peak, max, then bitrate, one per line.
            String current = audio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners());
            String peak = audio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners());
            String max = audio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners());
            audio.trackInfoShoutcast = status + nl + current + nl + peak + nl + max + nl + audio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        // Stream metadata has no artist, album or year, so these are blanked rather than left from
        // an earlier track.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getUrl();
        audio.showingTrackInfo = true;
        // All fields are filled and the task reference dropped before dialog 2 is shown.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
