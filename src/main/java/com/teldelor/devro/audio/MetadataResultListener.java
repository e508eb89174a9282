package com.teldelor.devro.audio;

/**
 * Fills the track-info fields from stream metadata and opens dialog 2. A null or empty result
 * falls back to the item title alone.
 */
final class MetadataResultListener
  implements MetadataListener
{

    final Audio87382 audio;
    final AudioItem item;

    MetadataResultListener(Audio87382 owner, AudioItem audioitem)
    {
        audio = owner;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamInfo streaminfo)
    {
        audio.removeDialog(3);
        audio.pendingTrack = null;
        // Compared by reference, so only the shared StreamInfo.empty() instance counts as empty.
        if(streaminfo == null || streaminfo == StreamInfo.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            String s = System.getProperty("line.separator");
            // The song title follows a blank line, for example "Station" + sep + sep + "Song".
            if(streaminfo.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder())
                    .append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            String status;
            // Any non-zero status reads as online.
            if(streaminfo.getStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            String current = audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
            });
            String peak = audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streaminfo.getPeakListeners())
            });
            String max = audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streaminfo.getMaxListeners())
            });
            // Five lines in order (status, listeners, peak, max, bitrate), joined by the platform
            // separator with no trailing separator.
            audio.trackInfoShoutcast = (new StringBuilder()).append(status).append(s).append(current).append(s).append(peak).append(s).append(max).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streaminfo.getBitrate())
            })).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // The title and URL always come from the item, while artist, album and year stay empty for
        // streams.
        audio.trackInfoDescription = item.getUrl();
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
