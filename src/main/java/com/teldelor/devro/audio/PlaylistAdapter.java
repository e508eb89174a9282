/*
 * Adapts a Playlist to a ListView. The row count follows the playlist size, each row reads its
 * track by position, and a missing playlist shows an empty list.
 */
package com.teldelor.devro.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of an album screen's list: one per track of the playlist, in listed order, with the
 * title in text1 and the description in text2 of the album's row layout.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Only replacing the playlist redraws the list; changes made inside the same Playlist
        // object need notifyDataSetChanged from the caller.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its two texts are overwritten.
        View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
