package com.teldelor.devro.audio;

final class FallbackTrackInfoTaskBackup implements Runnable
{
    final Audio87388 player;
    final AudioItem item;

    FallbackTrackInfoTaskBackup( Audio87388 player, AudioItem item )
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed first; dialog 2 is shown only after every field is set.
        player.removeDialog( 3 );

        player.trackInfoItem = null;
        // The task is released here, before showingTrackInfo becomes true.
        player.trackInfoTask = null;

        // Show the item name.
        player.trackInfoTitle = item.getTitle();

        // No additional data, either.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";

        // No Shoutcast data.
        player.trackInfoShoutcast = "";

        player.trackInfoDescription = item.getDescription();

        player.showingTrackInfo = true;

        player.showDialog( 2 );
    }
}
