/*
 * Finishes a track tag lookup for one list item of Audio87394. It copies the tags, with the item's
 * own title and URL, into the screen's track info fields, clears the screen's record of the
 * lookup, and swaps the loading dialog for the info dialog.
 */
package com.teldelor.devro.audio;

// callback class for track tag info

final class LyricsCallback implements TrackInfoListener {

	final Audio87394 owner;
	final AudioItem item;
	
	// Constructor.
	LyricsCallback(Audio87394 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	
	/**
	 * Fills the info fields from the track's tags and replaces the loading dialog with the info
	 * dialog.
	 */
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// close the loading dialog
		owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
		owner.pendingTrackInfo = null;
		// The title always comes from the list item, whatever the tags hold.
		owner.trackInfoTitle = item.getTitle();
		// With null trackInfo the tag fields are blanked rather than left showing an earlier
		// track's values.
		if (trackInfo != null) {
			// put loaded info to view
			owner.trackInfoArtist = trackInfo.getArtist();
			owner.trackInfoAlbum = trackInfo.getAlbum();
			owner.trackInfoYear = trackInfo.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		// Tagged tracks never show a stream status line.
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getUrl();
		owner.showingTrackInfo = true;
		owner.trackInfoTask = null;
		// show the track info dialog
		owner.showDialog(Audio87394.DIALOG_TRACK_INFO);
	}

}
