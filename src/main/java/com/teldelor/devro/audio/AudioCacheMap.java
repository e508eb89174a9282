/*
 * In-memory AudioCache over a HashMap from URI to CacheItem. Setters taking a state or path create
 * a missing entry, while progress and the cached flag change only existing ones, and readers fall
 * back to CacheItem.empty() for unknown URIs. writeToParcel and CREATOR fix the byte layout
 * AudioCacheLoader reads back from disk, so they must change together.
 */
package com.teldelor.devro.audio;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache held in memory: a map from URI to CacheItem. It travels whole, parcelled, to
 * AudioCacheSaver and back from AudioCacheLoader; the listener stays behind.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Filled directly by CREATOR, which skips setItemStatus and so makes no listener calls.
	 */
	final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	public AudioCacheMap(){
	}

	/** The entry for uri, made when missing, since setting a state or path enters an item. */
	private CacheItem item(String uri){
		CacheItem item = items.get(uri);
		if (item == null){
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String uri){
		CacheItem item = items.get(uri);
		// Unknown URIs get CacheItem.empty() instead of null, so the readers below need no null
		// check.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath(){
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.teldelor.devro.audio/cache").getPath();
	}

	@Override
	public void setListener(AudioCacheListener listener){
		this.listener = listener;
	}

	@Override
	public void setItemProgress(String uri, int progress){
		// An unknown URI is ignored here rather than entered.
		if (items.containsKey(uri))
			items.get(uri).progress = progress;
	}

	@Override
	public void putItem(String uri, int duration, CacheState status){
		// Replaces any existing entry, dropping its path, progress and cached flag.
		CacheItem item = new CacheItem();
		item.duration = duration;
		items.put(uri, item);
		// Goes through setItemStatus, so the listener hears it only if status differs from a new
		// CacheItem's initial state.
		setItemStatus(uri, status);
	}

	@Override
	public void setItemStatus(String uri, CacheState status){
		CacheItem item = item(uri);
		if (item.state != status){
			item.state = status;
			if (listener != null)
				listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public void setItemPath(String uri, String path){
		item(uri).path = path;
	}

	@Override
	public void setItemFlag(String uri, boolean flag){
		if (items.containsKey(uri))
			items.get(uri).cached = flag;
	}

	@Override
	public boolean containsItem(String uri){
		return items.containsKey(uri);
	}

	@Override
	public boolean isCached(String uri){
		return getItem(uri).cached;
	}

	@Override
	public CacheState getItemStatus(String uri){
		return getItem(uri).state;
	}

	@Override
	public String getItemPath(String uri){
		return getItem(uri).path;
	}

	@Override
	public String getItemName(String uri){
		// new File throws NullPointerException for a null path, so the URI's path must be set
		// first.
		return new File(getItemPath(uri)).getName();
	}

	/** A path under the cache dir named after the URI's last segment that no file holds yet. */
	@Override
	public String newItemPath(String uri){
		// getLastPathSegment is null for a URI with no path, hence the audio fallback.
		String name = Uri.parse(uri).getLastPathSegment();
		if (name == null)
			name = "audio";
		File f = new File(getCacheDirPath(), name);
		// Example: with audio.mp3 taken, it tries 1_audio.mp3, then 2_audio.mp3, until a name is
		// free.
		for (int n = 1; f.exists(); n++)
			f = new File(getCacheDirPath(), n + "_" + name);
		return f.getPath();
	}

	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags){
		// A count, then six values per entry in the order createFromParcel reads them.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()){
			CacheItem item = e.getValue();
			out.writeString(e.getKey());
			// Stored by enum name, so renaming a CacheState constant makes files saved earlier
			// fail to load.
			out.writeString(item.state.name());
			out.writeInt(item.cached ? 1 : 0);
			out.writeString(item.path);
			out.writeInt(item.progress);
			out.writeInt(item.duration);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in){
			AudioCacheMap map = new AudioCacheMap();
			// A zero or negative count gives an empty map.
			for (int n = in.readInt(); n > 0; n--){
				CacheItem item = new CacheItem();
				String uri = in.readString();
				item.state = CacheState.valueOf(in.readString());
				item.cached = in.readInt() != 0;
				item.path = in.readString();
				item.progress = in.readInt();
				item.duration = in.readInt();
				// A repeated URI keeps the entry read last.
				map.items.put(uri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size){
			return new AudioCacheMap[size];
		}
	};
}
