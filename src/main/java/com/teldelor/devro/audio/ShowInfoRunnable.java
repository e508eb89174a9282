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
		owner.removeDialog(3);
		owner.hideRefreshProgress();
		// This update runs before the fields are set, so it sees the earlier values. The dialog
		// shown below is prepared from the new ones.
		owner.updateInfoDialog();
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoUrl = item.getUrl();
		owner.prepareInfoDialog();
		owner.showingTrackInfo = true;
		// show the track info dialog
		owner.showDialog(2);
	}
}
