/*
 * Fills the owner's track-info fields from stream metadata and shows dialog 2, after removing
 * dialog 3 and clearing the pending item. Null or empty metadata gives just the item title and an
 * empty status text. Otherwise the song title is added to the title, and a status block is built
 * from online state, current and unique listeners, peak, maximum and bitrate.
 */
package com.teldelor.devro.audio;

final class StreamStatusCallback implements MetadataListener {
    final Audio87399 owner;
    final AudioItem item;

    StreamStatusCallback(Audio87399 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        owner.removeDialog(3);
        owner.pendingTrackItem = null;
        // The result is compared by reference against StreamInfo.empty(), not by content.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // Example: item title "X" with song title "Y" becomes "X", two line separators, then
            // "Y"; an empty song title leaves just "X".
            if (streamInfo.getSongTitle().length() > 0) {
                StringBuilder trackInfo = new StringBuilder();
                trackInfo.append(item.getTitle());
                trackInfo.append(newline);
                trackInfo.append(newline);
                trackInfo.append(streamInfo.getSongTitle());
                owner.trackInfoTitle = trackInfo.toString();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }
            StringBuilder statusInfo = new StringBuilder();
            int status = streamInfo.getStatus();
            // Any non-zero status counts as online.
            statusInfo.append(status != 0 ? owner.getString(R.string.metadata_status_online) : owner.getString(R.string.metadata_status_offline));
            statusInfo.append(newline);
            statusInfo.append(owner.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()));
            statusInfo.append(newline);
            statusInfo.append(owner.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()));
            statusInfo.append(newline);
            statusInfo.append(owner.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()));
            statusInfo.append(newline);
            statusInfo.append(owner.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
            owner.trackInfoShoutcast = statusInfo.toString();
        }
        // Artist, album and year stay empty for streams, and the item URL becomes the description.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getUrl();
        owner.showingTrackInfo = true;
        owner.trackInfoTask = null;
        owner.showDialog(2);
    }
}
