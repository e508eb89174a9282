/*
 * Handles the metadata result for one stream item: it closes the loading dialog, fills the owner's
 * track info fields and shows the track info dialog.
 */
package com.teldelor.devro.audio;

// callback for stream metadata

final class MetadataCallback3 implements MetadataListener {

	final Audio87394 owner;
	final AudioItem item;
	
	MetadataCallback3(Audio87394 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	
	/**
	 * Fills the info fields from stream metadata and replaces the loading dialog with the info dialog.
	 */
	public final void onMetadata(final StreamInfo streamInfo) {
		// close the loading dialog
		owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
		owner.pendingTrackInfo = null;
		// Null and the shared empty StreamInfo, compared by reference, both fall back to the
		// item's title and leave the station text empty.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSep = System.getProperty("line.separator");
			// A non-empty song title goes after the item title, separated by two line separators.
			if (streamInfo.getSongTitle().length() > 0) {
				owner.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();
			} else {
				owner.trackInfoTitle = item.getTitle();
			}
			// A non-zero status picks the online string; listener, peak, max and bitrate lines
			// follow, joined by the platform line separator.
			owner.trackInfoShoutcast = ((streamInfo.getStatus() != 0) ? owner.getString(R.string.metadata_status_online) : 
				owner.getString(R.string.metadata_status_offline)) + lineSep +
    			owner.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + lineSep +
    			owner.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + lineSep +
    			owner.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + lineSep +
    			owner.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		} else {
			// no station info
			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		}
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoDescription = item.getUrl();
		owner.showingTrackInfo = true;
		// Once trackInfoTask is cleared, cancelling the loading dialog through CancelTaskListener3
		// does nothing.
		owner.trackInfoTask = null;
		// show the track info dialog
		owner.showDialog(Audio87394.DIALOG_TRACK_INFO);
	}

}
