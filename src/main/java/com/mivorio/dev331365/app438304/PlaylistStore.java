/*
 * Saves and restores a Playlist as one JSON object in the app's files directory, with the playlist
 * under "playlist" and a millisecond time under "timestamp". load and save each move state from
 * PENDING to RUNNING and end in FINISHED or FAILED, using toJson and fromJson to map the playlist,
 * its options, modes and items to and from JSON. state is public and volatile, so another thread
 * can change it while load runs and so stop the read part way.
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a playlist as JSON in the app's files, with the time it was saved. A missing file throws
 * FileNotFoundException; a file that is not a playlist leaves the store failed.
 */
public final class PlaylistStore {
    /**
     * Time read from the file by load; save writes the current time into the file but leaves this
     * field as it is.
     */
    public volatile long timestamp;
    public volatile CancelState state = CancelState.PENDING;
    /**
     * Set by the constructor or by a load that reaches FINISHED.
     */
    private Playlist playlist;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String filename) throws IOException {
        // Only a PENDING store is moved to RUNNING; from any state other than RUNNING the loop
        // below reads nothing and load returns with the state unchanged.
        if (state == CancelState.PENDING) {
            state = CancelState.RUNNING;
        }
        InputStream in = new FileInputStream(new File(context.getFilesDir(), filename));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            // The state is checked before each 8192-byte read, so a change from another thread
            // stops reading between reads, and the check below then drops the partial data.
            while (state == CancelState.RUNNING && (read = in.read(buffer)) != -1) {
                data.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        if (state != CancelState.RUNNING) {
            return;
        }
        try {
            // A parse error or a missing required key ends in FAILED with no exception thrown, and
            // the playlist field keeps its earlier value.
            JSONObject json = new JSONObject(data.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            playlist = fromJson(json.getJSONObject("playlist"));
            state = CancelState.FINISHED;
        } catch (JSONException e) {
            state = CancelState.FAILED;
        }
    }

    public void save(Context context, String filename) throws IOException {
        if (state == CancelState.PENDING) {
            state = CancelState.RUNNING;
        }
        String text;
        try {
            JSONObject json = new JSONObject();
            // Errors while building the JSON set FAILED and are rethrown as an IOException, so
            // both failure paths reach the caller as IOException.
            json.put("timestamp", System.currentTimeMillis());
            json.put("playlist", toJson(playlist));
            text = json.toString();
        } catch (JSONException e) {
            state = CancelState.FAILED;
            throw new IOException(e.getMessage());
        }
        OutputStream out = new FileOutputStream(new File(context.getFilesDir(), filename));
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Reached only after the write and close succeed; an IOException from them leaves state as
        // it was.
        state = CancelState.FINISHED;
    }

    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == CancelState.FAILED;
    }

    public boolean isPending() {
        return state == CancelState.PENDING;
    }

    public boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", playlist.getId());
        json.put("title", playlist.getTitle());
        // Options are stored as a JSON object of their entries; fromJson reads every value back as
        // a string.
        json.put("options", new JSONObject(playlist.getOptions()));
        json.put("currentIndex", playlist.getCurrentIndex());
        json.put("playlistMode", playlist.getPlaylistMode().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.items) {
            JSONObject entry = new JSONObject();
            entry.put("uri", item.getUri());
            entry.put("title", item.getTitle());
            entry.put("description", item.getDescription());
            entry.put("type", item.getTrackType().name());
            entry.put("album", item.getAlbum());
            entry.put("artist", item.getArtist());
            entry.put("genre", item.getGenre());
            items.put(entry);
        }
        json.put("items", items);
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        // id, options, currentIndex, both modes, items and each item's uri and type are required,
        // and a missing one throws JSONException; optString turns a missing title, description,
        // album, artist or genre into an empty string.
        Playlist playlist = new Playlist(json.getString("id"), json.optString("title"));
        JSONObject options = json.getJSONObject("options");
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            playlist.getOptions().put(key, options.getString(key));
        }
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        // valueOf must match the names toJson writes with name(), so renaming an enum constant
        // makes valueOf throw on files saved earlier.
        playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject entry = items.getJSONObject(i);
            playlist.items.add(new AudioItem(entry.getString("uri"), entry.optString("title"),
                    entry.optString("description"), TrackType.valueOf(entry.getString("type")),
                    entry.optString("album"), entry.optString("artist"), entry.optString("genre")));
        }
        return playlist;
    }
}
