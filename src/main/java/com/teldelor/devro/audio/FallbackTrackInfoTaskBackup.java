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

        Audio87388.resetTrackInfo( player );
        // Buttons are updated here before showingTrackInfo becomes true.
        Audio87388.updateTrackInfoButtons( player );

        // Show the item name.
        player.trackInfoTitle = item.getTitle();

        // No additional data, either.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";

        // No Shoutcast data.
        player.trackInfoShoutcast = "";

        player.trackInfoDetails = item.getDescription();

        // Update the fields.
        Audio87388.updateTrackInfoFields( player );
        player.showingTrackInfo = true;

        player.showDialog( 2 );
    }
}
