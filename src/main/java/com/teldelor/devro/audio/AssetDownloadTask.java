package com.teldelor.devro.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads track metadata from an asset off the main thread and delivers it to the listener unless
 * the task was cancelled.
 */
public final class AssetDownloadTask extends AsyncTask<AssetFileDescriptor, Object, Object> implements LoadTask {
    private TrackInfoListener listener;

    public AssetDownloadTask(TrackInfoListener trackInfoListener) {
        this.listener = trackInfoListener;
    }

    @Override
    protected final void onCancelled() {
        // With the listener dropped on cancel, no result is delivered afterwards.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        TrackInfo trackInfo = (TrackInfo) obj;
        if (!isCancelled()) {
            if (this.listener != null) {
                this.listener.onTrackInfo(trackInfo);
            }
        }
    }

    @Override
    protected final Object doInBackground(AssetFileDescriptor... objArr) {
        AssetFileDescriptor[] assetFileDescriptorArr = (AssetFileDescriptor[]) objArr;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        TrackInfo trackInfo;
        // Only the first descriptor is read. A null descriptor yields TrackInfo.empty().
        if (assetFileDescriptorArr[0] != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = assetFileDescriptorArr[0];
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // Artist falls back to the album artist key when the artist key is absent. The
                // other keys are title, album, year, duration and genre.
                trackInfo = new TrackInfoBuilder().setTitle(mediaMetadataRetriever.extractMetadata(7)).setArtist(mediaMetadataRetriever.extractMetadata(2) != null ? mediaMetadataRetriever.extractMetadata(2) : mediaMetadataRetriever.extractMetadata(13)).setAlbum(mediaMetadataRetriever.extractMetadata(1)).setYear(mediaMetadataRetriever.extractMetadata(8)).setDuration(mediaMetadataRetriever.extractMetadata(9)).setGenre(mediaMetadataRetriever.extractMetadata(6)).build();
                return trackInfo;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return TrackInfo.empty();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
                return TrackInfo.empty();
            } finally {
                // Released on every path, including the error paths that return TrackInfo.empty().
                try { mediaMetadataRetriever.release(); } catch (IOException e3) { e3.printStackTrace(); }
            }
        } else {
            trackInfo = TrackInfo.empty();
            return trackInfo;
        }
    }
}
