package com.teldelor.devro.audio;

// callback class to display track information

final class ShowInfoRunnable implements Runnable {
	
	final Audio87394 owner;
	final AudioItem item;

	// Constructor.
	ShowInfoRunnable(Audio87394 activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}
	
	public final void run() {
		// close the loading dialog
		owner.removeDialog(Audio87394.DIALOG_GETTING_TRACK_INFO);
		owner.pendingTrackInfo = null;
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getUrl();
		owner.showingTrackInfo = true;
		// show the track info dialog
		owner.showDialog(Audio87394.DIALOG_TRACK_INFO);
	}
}
