package com.teldelor.devro.audio;

/**
 * Stream metadata callback. Receives the stream information, if any, and
 * shows it in the track info dialog.
 */
final class MetadataCallback2 implements MetadataListener
{
    final Audio87388 player;
    final AudioItem item;

    MetadataCallback2( Audio87388 player, AudioItem item )
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata( StreamInfo info )
    {
        final String newline;

        // Dialog 3 goes first; dialog 2 is shown last, after every field is filled.
        player.removeDialog( 3 );

        player.trackInfoItem = null;

        // Use the system-appropriate line separator.
        newline = System.getProperty( "line.separator" );

        // Both null and the shared empty instance, compared by reference, count as no data. Any
        // non-zero status reads as online.
        if( info != null && info != StreamInfo.empty() )
        {
            // getSongTitle must not be null here. With an item titled "Radio" and a current
            // title "Song", the result is "Radio", two line separators, then "Song", leaving a
            // blank line between.
            if( info.getSongTitle().length() > 0 )
            {
                // Add the current 'title' to the main track name, if
                // present
                player.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else
            {
                player.trackInfoTitle = item.getTitle();
            }

            // If we have additional data, show that as well.
            player.trackInfoShoutcast = (info.getStatus() != 0 ? player.getString( R.string.metadata_status_online ) : player.getString( R.string.metadata_status_offline )) + newline
                    + player.getString( R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners() )
                    + newline
                    + player.getString( R.string.metadata_peak_listeners, info.getPeakListeners() )
                    + newline
                    + player.getString( R.string.metadata_max_listeners, info.getMaxListeners() ) + newline
                    + player.getString( R.string.metadata_bitrate, info.getBitrate() );
        }
        else
        {
            // Nothing has been returned.

            // Show the item name.
            player.trackInfoTitle = item.getTitle();
            // With no data the stream section is blank, but the title, details and dialog still
            // update.
            player.trackInfoShoutcast = "";
        }

        // No artist, album or year for streams.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";

        player.trackInfoDescription = item.getDescription();

        // Set before the task goes and the dialog shows; the cancel and click listeners clear
        // it.
        player.showingTrackInfo = true;
        player.trackInfoTask = null;

        player.showDialog( 2 );
    }
}
