/*
 * Reads title, artist, album, year, duration and genre tags from an asset file descriptor with
 * MediaMetadataRetriever and hands the resulting TrackInfo to a listener. doInBackground does the
 * reading off the main thread. onPostExecute delivers the result unless the task was cancelled,
 * and onCancelled drops the listener.
 */
package com.teldelor.devro.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class AssetDownloadTask extends AsyncTask<AssetFileDescriptor, Object, Object> implements LoadTask {
    private TrackInfoListener listener;

    public AssetDownloadTask(TrackInfoListener trackInfoListener) {
        this.listener = trackInfoListener;
    }

    @Override
    protected final void onCancelled() {
        // Releases the listener reference so the cancelled task no longer holds it.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo) result;
        // Checked along with the null listener, so a result is not delivered after cancellation.
        if (!isCancelled()) {
            if (this.listener != null) {
                this.listener.onTrackInfo(trackInfo);
            }
        }
    }

    @Override
    protected final Object doInBackground(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        TrackInfo trackInfo;
        // Only the first descriptor is read; a null one yields an empty TrackInfo without reading
        // any metadata.
        if (descriptors[0] != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = descriptors[0];
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // Artist falls back to the album-artist tag when the artist tag is absent; the
                // other fields are passed on as returned, which may be null.
                trackInfo = new TrackInfoBuilder().setTitle(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
                return trackInfo;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return TrackInfo.empty();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return TrackInfo.empty();
            } finally {
                // Runs on every path through the try, including the returns inside it, so the
                // retriever is released after success and failure alike.
                try { mediaMetadataRetriever.release(); } catch (IOException e) { e.printStackTrace(); }
            }
        } else {
            trackInfo = TrackInfo.empty();
            return trackInfo;
        }
    }
}
