package com.teldelor.devro.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks for the cache. AudioCacheService.onCreate hands it the application
 * context, so callers need none.
 */
public final class ConnectivityUtil {
	static Context context;

	/** True while a network connection is up, so downloads can run. */
	public static boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True while the external storage that holds the cached files is mounted. */
	public static boolean isStorageReady(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
