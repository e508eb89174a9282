/*
 * Runs on the IntentService worker thread: it reads the AUDIO_CACHE map and FILENAME extras,
 * flattens the map into a Parcel, writes the marshalled bytes to a private file, and then
 * broadcasts SAVED or ERROR with the file name in either case.
 */
package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map, parcelled, to the app's private file FILENAME and broadcasts SAVED,
 * or ERROR when it cannot.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver(){
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent){
		AudioCacheMap map = intent.getParcelableExtra("com.teldelor.devro.ahlam01.extra.AUDIO_CACHE");
		String filename = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.FILENAME");
		// A missing or empty FILENAME falls back to the default name, and the reply carries that
		// default too.
		if (filename == null || filename.length() == 0)
			filename = "com.teldelor.devro.ahlam01_cache.dat";
		String result = "SAVED";
		Parcel parcel = Parcel.obtain();
		try {
			map.writeToParcel(parcel, 0);
			FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				out.write(parcel.marshall());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			result = "ERROR";
		} finally {
			// Recycling in finally returns the Parcel to the pool whether the write succeeded or
			// failed.
			parcel.recycle();
		}
		Intent reply = new Intent("com.teldelor.devro.ahlam01.AudioCacheSaver.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.teldelor.devro.ahlam01.extra.FILENAME", filename);
		sendBroadcast(reply);
	}
}
