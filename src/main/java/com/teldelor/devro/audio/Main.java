/*
 * Shows the album labels as a plain list, and on a tap hands the matching album name and its label
 * to ActivityLauncher.launchByName.
 */
package com.teldelor.devro.audio;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the albums; a tap opens the album's screen through ActivityLauncher.
 */
public class Main extends ListActivity {
    /**
     * Parallel to LABELS: row i of the list opens ALBUMS[i], so both arrays must keep the same
     * length and order.
     */
    static final String[] ALBUMS = {"Audio87375", "Audio87378", "Audio87382", "Audio87386", "Audio87388",
            "Audio87394", "Audio87399"};
    private static final int[] LABELS = {R.string.album_87375, R.string.album_87378, R.string.album_87382,
            R.string.album_87386, R.string.album_87388, R.string.album_87394, R.string.album_87399};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getString(LABELS[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The label comes back from the adapter as the row text, so tapping the sixth row
        // (position 5) passes "Audio87394" with the text of R.string.album_87394.
        ActivityLauncher.launchByName(this, ALBUMS[position], (String) list.getItemAtPosition(position));
    }
}
