/*
 * Both checks read the active network from ConnectivityManager through the static context, so they
 * work only after that field is set. A null active network counts as offline, and Wi-Fi is true
 * only for a connected network of TYPE_WIFI.
 */
package com.teldelor.devro.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the cache and its refresh tasks. AudioCacheService.onCreate hands it the application
 * context, so callers need none.
 */
public final class ConnectivityUtil {
	/**
	 * Package-private, so AudioCacheService can set it from the same package.
	 */
	static Context context;

	/** True while a network connection is up, so downloads can run. */
	public static boolean isOnline(){
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	/** True while the connection that is up is Wi-Fi; the refresh tasks keep cache flags only then. */
	public static boolean isWifiConnected(){
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(){
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
