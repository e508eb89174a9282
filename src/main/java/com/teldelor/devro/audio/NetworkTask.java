/*
 * Looks up a remote track's tags on a worker thread and hands one TrackInfo to the listener on the
 * main thread. Cancelling the task drops the listener, so a late result is discarded.
 */
package com.teldelor.devro.audio;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote track off the main thread and delivers them to the listener unless
 * the task was cancelled, as AssetDownloadTask does for an asset.
 */
final class NetworkTask extends AsyncTask<String, Void, TrackInfo> implements LoadTask {
    private TrackInfoListener listener;

    NetworkTask(TrackInfoListener trackInfoListener) {
        this.listener = trackInfoListener;
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener here also frees it from the task while the background read may
        // still be running.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onTrackInfo(trackInfo);
        }
    }

    @Override
    protected final TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first URI is read, and the empty header map means no extra request headers
            // are sent.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            // The same keys as AssetDownloadTask reads, with the same album artist fallback.
            return new TrackInfoBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A failed read still reports a result: the listener gets an empty TrackInfo rather
            // than null.
            return TrackInfo.empty();
        } finally {
            try {
                // release() may throw IOException; it is only logged, so the TrackInfo already
                // returned stands.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
