/*
 * Runs the delete in doInBackground and passes the Boolean to the callback in onPostExecute on the
 * main thread.
 */
package com.teldelor.devro.audio;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells its callback whether the file is gone.
 */
public class FileCheckTask extends AsyncTask<String, Void, Boolean> {
	final CacheCheckCallback callback;

	public FileCheckTask(CacheCheckCallback callback){
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths){
		File f = new File(paths[0]);
		// A file that was already missing also counts as deleted: delete() returns false but
		// exists() is false, so the result is true.
		return f.delete() || !f.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted){
		callback.onFileChecked(deleted);
	}
}
