/*
 * Two threads share the cancelled set. onStartCommand runs on the main thread as each intent
 * arrives, while onHandleIntent works through the queue one intent at a time on the worker. A
 * download checks the set before each read, so a CANCEL, even one sent while its download is still
 * queued, stops that download, and the CANCEL intent then only clears its entry. A request that
 * passes the exists check broadcasts DOWNLOADING and then one of DOWNLOADED, CANCELLED or ERROR,
 * all keyed by FROM_URI.
 */
package com.teldelor.devro.audio;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH one request at a time, sending the ACCEPT_HEADER and refusing
 * replies of the UNACCEPTABLE_MIME_TYPES. The file is written beside TO_PATH and renamed when
 * complete. A CANCEL for FROM_URI stops its download; the outcome is broadcast as DOWNLOADED,
 * CANCELLED or ERROR, after DOWNLOADING.
 */
public class FileDownloader extends IntentService {
	static final String ACTION_CANCEL = "com.teldelor.devro.ahlam01.FileDownloader.action.CANCEL";
	static final String EXTRA_FROM_URI = "com.teldelor.devro.ahlam01.extra.FROM_URI";
	static final String EXTRA_TO_PATH = "com.teldelor.devro.ahlam01.extra.TO_PATH";
	static final String BROADCAST = "com.teldelor.devro.ahlam01.FileDownloader.broadcast.";

	/**
	 * URIs a CANCEL asked to stop. Added on the main thread as the CANCEL arrives, so the running
	 * download sees it; removed when the CANCEL itself comes up in the queue, after that download.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader(){
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// The URI is recorded here on the main thread before the intent is queued, so the running
		// download sees it at once instead of after it ends.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
			cancelled.add(intent.getStringExtra(EXTRA_FROM_URI));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent){
		String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		if (ACTION_CANCEL.equals(intent.getAction())){
			// By the time the CANCEL reaches the worker, every earlier download for this URI has
			// finished, so the entry is removed to let later requests for the URI run.
			cancelled.remove(fromUri);
			return;
		}
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		String accept = intent.getStringExtra("com.teldelor.devro.ahlam01.extra.ACCEPT_HEADER");
		boolean autoplay = intent.getBooleanExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", false);
		boolean overwrite = intent.getBooleanExtra("com.teldelor.devro.ahlam01.extra.OVERWRITE", false);
		ArrayList<String> refused = intent.getStringArrayListExtra("com.teldelor.devro.ahlam01.extra.UNACCEPTABLE_MIME_TYPES");
		File file = new File(toPath);
		// Bytes go to a .part file first, so TO_PATH appears only once the whole body has been
		// read; e.g. song.mp3 is written as song.mp3.part.
		File part = new File(toPath + ".part");

		// Without OVERWRITE, an existing file is an error, and no DOWNLOADING is sent.
		if (!overwrite && file.exists()){
			broadcastError(fromUri, "File exists: " + toPath);
			return;
		}
		Intent downloading = broadcast("DOWNLOADING", fromUri);
		downloading.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(downloading);

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fromUri).openConnection();
			if (accept != null)
				conn.setRequestProperty("Accept", accept);
			// Any code but 200, e.g. 206 or 404, ends the request as ERROR with the code in the
			// message.
			int code = conn.getResponseCode();
			String type = conn.getContentType();
			if (code != HttpURLConnection.HTTP_OK){
				broadcastError(fromUri, "HTTP " + code + " for " + fromUri);
				return;
			}
			// Only the media type before any parameters is compared; e.g. "text/html;
			// charset=UTF-8" is matched as "text/html".
			if (type != null && refused != null && refused.contains(type.split(";")[0].trim())){
				broadcastError(fromUri, "Refused type " + type + " for " + fromUri);
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The cancel check comes before each read, so a cancel takes effect within one
				// 8192-byte buffer; read returns -1 at the end of the stream, which ends the loop.
				while (!cancelled.contains(fromUri) && (n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			// A cancelled download leaves partial data, which is deleted rather than renamed.
			if (cancelled.contains(fromUri)){
				part.delete();
				sendBroadcast(broadcast("CANCELLED", fromUri));
			}else if (part.renameTo(file)){
				// DOWNLOADED repeats the AUTOPLAY flag from the request so the receiver knows
				// whether to play the file.
				Intent downloaded = broadcast("DOWNLOADED", fromUri);
				downloaded.putExtra(EXTRA_TO_PATH, toPath);
				downloaded.putExtra("com.teldelor.devro.ahlam01.extra.AUTOPLAY", autoplay);
				sendBroadcast(downloaded);
			}else
				broadcastError(fromUri, "Could not write " + toPath);
		} catch (IOException e) {
			// Any I/O failure deletes the partial file, and the message is the exception's
			// toString.
			part.delete();
			broadcastError(fromUri, e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Builds, but does not send, an intent whose action is BROADCAST plus the outcome name, e.g.
	 * ending in DOWNLOADED; it always carries FROM_URI.
	 */
	private Intent broadcast(String name, String fromUri){
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		return intent;
	}

	private void broadcastError(String fromUri, String message){
		Intent intent = broadcast("ERROR", fromUri);
		intent.putExtra("com.teldelor.devro.ahlam01.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}
}
