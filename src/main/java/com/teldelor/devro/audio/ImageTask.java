/*
 * Runs the fetch in doInBackground, then gives the result to the listener in onPostExecute on the
 * main thread. Cancelling drops the listener, so a late result is thrown away even if the
 * background work already finished. Every caught failure becomes StreamInfo.empty(), so the
 * listener receives a result object rather than an exception.
 */
package com.teldelor.devro.audio;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a live stream's status page off the main thread and delivers it as StreamInfo to the
 * listener unless the task was cancelled. The page is /7.html on the stream's server; its body is
 * "current,status,peak,max,unique,bitrate,song title" (Shoutcast v1).
 */
final class ImageTask extends AsyncTask<String, Void, StreamInfo> implements LoadTask {
    private static final Pattern BODY = Pattern.compile("<body>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private MetadataListener listener;

    ImageTask(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(StreamInfo streamInfo) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadata(streamInfo);
        }
    }

    @Override
    protected final StreamInfo doInBackground(String... streamUris) {
        // An unreachable server, an error answer or a page that does not parse gives
        // StreamInfo.empty().
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUris[0]), "/7.html").openConnection();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder page = new StringBuilder();
                // Lines are joined without separators, which neither the body pattern nor the
                // comma split needs.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    page.append(line);
                }
                Matcher body = BODY.matcher(page);
                if (!body.find()) {
                    return StreamInfo.empty();
                }
                // The limit of 7 keeps any commas inside the song title; e.g. "1,1,5,100,3,128,A,
                // B" leaves "A, B" as the last field.
                String[] fields = body.group(1).trim().split(",", 7);
                // The constructor takes the fields in a different order from the page: status,
                // current, unique, peak, max, bitrate, then the title.
                return new StreamInfo(Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return StreamInfo.empty();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return StreamInfo.empty();
        }
    }
}
