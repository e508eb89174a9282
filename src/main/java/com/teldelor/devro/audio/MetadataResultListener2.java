/*
 * Handles the stream-metadata result for one item of Audio87386. It removes dialog 3, sets the
 * title and a Shoutcast summary, blanks artist, album and year, and shows dialog 2. A null result,
 * or the StreamInfo.empty() instance, leaves just the item title and an empty Shoutcast text.
 */
package com.teldelor.devro.audio;

final class MetadataResultListener2
  implements MetadataListener
{

    final Audio87386 audio;
    final AudioItem item;

    MetadataResultListener2(Audio87386 owner, AudioItem item)
    {
        audio = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo info)
    {
        audio.removeDialog(3);
        // This class clears pendingItem, where the Audio87382 version clears pendingTrack.
        audio.pendingItem = null;
        // Only the exact StreamInfo.empty() instance, compared by reference, or null, is treated
        // as no metadata.
        if(info == null || info == StreamInfo.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String newline = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after one blank line. For example,
            // "Radio" and "Song" give "Radio", a blank line, "Song".
            if(info.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            String status;
            // Any nonzero status is shown as online.
            if(info.getStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            String current = audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners());
            String peak = audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners());
            String max = audio.getString(R.string.metadata_max_listeners, info.getMaxListeners());
            // Five lines in a fixed order: status, current and unique listeners, peak, max,
            // bitrate.
            audio.trackInfoShoutcast = status + newline + current + newline + peak + newline + max + newline + audio.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        // Streams carry no artist, album or year, so these are cleared so no earlier track's
        // values show.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getUrl();
        audio.showingTrackInfo = true;
        // The task is dropped only after every field is set, just before dialog 2 opens.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
