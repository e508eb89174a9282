/*
 * Restores the audio cache on the worker thread. The whole file is read into a byte array,
 * unmarshalled into a Parcel and rebuilt with AudioCacheMap.CREATOR, so its layout is whatever
 * writeToParcel produced. The reply always carries the filename and a map, the empty one when
 * parsing fails.
 */
package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache map that AudioCacheSaver wrote to FILENAME and broadcasts LOADED with it as
 * AUDIO_CACHE. A file not written yet loads as an empty cache; a file that cannot be read gives
 * ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader(){
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent){
		String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
		if (filename == null || filename.length() == 0)
			filename = "com.teldelor.devro.ahlam01_cache.dat";
		// Starts as LOADED and switches to ERROR only if reading or parsing throws.
		Intent reply = new Intent("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.LOADED");
		// Resolves the name in the app's private files directory, where openFileInput also reads.
		File file = getFileStreamPath(filename);
		AudioCacheMap map = new AudioCacheMap();
		if (file.exists()){
			Parcel parcel = Parcel.obtain();
			try {
				// Sized from the file's length; readFully throws EOFException, an IOException, if
				// fewer bytes arrive.
				byte[] data = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(openFileInput(filename));
				try {
					in.readFully(data);
				} finally {
					in.close();
				}
				parcel.unmarshall(data, 0, data.length);
				// unmarshall leaves the position at the end, so it is reset before reading.
				parcel.setDataPosition(0);
				map = AudioCacheMap.CREATOR.createFromParcel(parcel);
			} catch (IOException e) {
				reply.setAction("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.ERROR");
			} catch (RuntimeException e) {
				reply.setAction("com.teldelor.devro.ahlam01.AudioCacheLoader.broadcast.ERROR");
			} finally {
				parcel.recycle();
			}
		}
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.teldelor.devro.ahlam01.extra.FILENAME", filename);
		reply.putExtra("com.teldelor.devro.ahlam01.extra.AUDIO_CACHE", map);
		sendBroadcast(reply);
	}
}
