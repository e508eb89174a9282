/*
 * Turns stream metadata for one audio item into the text of the track-info dialog on Audio87375.
 * It removes dialog 3, fills the trackInfo fields, clears the pending item and the running task,
 * and then shows dialog 2.
 */
package com.teldelor.devro.audio;

final class MetadataDialogListener implements MetadataListener {
    final AudioItem item;
    final Audio87375 audio;

    MetadataDialogListener(Audio87375 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingInfoItem = null;
        // A null or shared empty StreamInfo, compared by reference, falls back to the item title
        // alone with no status text.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line; for example,
            // "Radio" and "Song" become Radio, a blank line, then Song.
            if (streamInfo.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // Status reads online for any nonzero value and offline for 0, followed by listener
            // counts, peak, maximum and bitrate on separate lines.
            this.audio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) + lineSeparator + this.audio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + lineSeparator + this.audio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + lineSeparator + this.audio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + lineSeparator + this.audio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        // The item URL fills the description, while artist, album and year are blanked.
        this.audio.trackInfoDescription = this.item.getUrl();
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
