package com.teldelor.devro.audio;

/**
 * Fallback when no metadata can be fetched: dialog 2 shows title and location only.
 */
final class TrackInfoRunnableAlt implements Runnable {
    final Audio87398 owner;
    final AudioItem item;

    TrackInfoRunnableAlt(Audio87398 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // The task is released here before the fields are filled, unlike the metadata callback.
        owner.removeDialog(3);
        owner.clearInfoRequest();
        owner.releaseInfoTask();
        owner.infoTitle = item.getTitle();
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoStreamStatus = "";
        owner.infoLocation = item.getUrl();
        owner.prepareInfoDialog();
        owner.infoDialogShown = true;
        owner.showDialog(2);
    }
}
