package com.teldelor.devro.audio;

/**
 * Shows dialog 2 once track metadata arrives; a null result still shows the dialog, with empty
 * artist, album and genre.
 */
final class TrackMetadataCallback implements TrackInfoListener {
    final Audio87397 owner;
    final AudioItem item;

    TrackMetadataCallback(Audio87397 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first so both dialogs are never up together.
        owner.removeDialog(3);
        owner.clearInfoRequest();
        owner.infoTitle = item.getTitle();
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.getArtist();
            owner.infoAlbum = trackInfo.getAlbum();
            owner.infoGenre = trackInfo.getGenre();
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoStreamStatus = "";
        owner.infoLocation = item.getUrl();
        owner.prepareInfoDialog();
        // Set before showDialog(2); the dismiss listeners reset it to false.
        owner.infoDialogShown = true;
        owner.releaseInfoTask();
        owner.showDialog(2);
    }
}
