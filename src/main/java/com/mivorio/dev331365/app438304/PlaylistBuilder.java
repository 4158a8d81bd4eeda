/*
 * Collects a playlist's id, title, options, modes and tracks, and build hands them to a new
 * Playlist. Tracks come from parallel string arrays, given directly or read from resources. An
 * entry of type FEED is fetched over HTTP and parsed as RSS, adding one track per item that has an
 * enclosure. A volatile CancelState links the steps: addTracks moves it from PENDING to RUNNING,
 * the loops stop once it leaves RUNNING, a feed error sets FAILED, cancel can set CANCELLED from
 * another thread, and build turns PENDING or RUNNING into FINISHED.
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a playlist from a station's arrays of files, titles, descriptions and track types. A
 * feed entry is expanded into its episodes, read over HTTP; that work can be cancelled from
 * another thread.
 */
public final class PlaylistBuilder {
    private String id;
    private String title;
    private final Map<String, String> options = new LinkedHashMap<String, String>();
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Volatile so that cancel, called on another thread, is seen by the loops in addTracks and
     * addFeed at their next step.
     */
    private volatile CancelState state = CancelState.PENDING;

    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * The name is the playlist's id and title; its folder is the part before the last slash.
     */
    public PlaylistBuilder setName(String name) {
        id = name;
        title = name;
        return this;
    }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        // Stored as the constant's name under the key loadMode, and passed to the Playlist among
        // its options in build.
        options.put("loadMode", mode.name());
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        options.put("owner", owner);
        return this;
    }

    public PlaylistBuilder setOptions(Map<String, String> options) {
        if (options != null) {
            // Merges into what is already set: on a duplicate key the given map's value wins, and
            // null leaves the options unchanged.
            this.options.putAll(options);
        }
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setResources(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        // The four arrays are matched by index; titles, descriptions and types may be shorter than
        // files, and addTracks fills the gaps.
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /**
     * Adds one track per file; a feed adds its episodes instead. A feed that can't be read fails
     * the build.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        // Only a fresh builder starts running. A second call while RUNNING carries on adding, but
        // after build, a failure or cancel the loop below adds nothing.
        if (state == CancelState.PENDING) {
            state = CancelState.RUNNING;
        }
        for (int i = 0; i < files.length && state == CancelState.RUNNING; i++) {
            // A missing type entry is passed to fromName as null.
            TrackType type = TrackType.fromName(i < types.length ? types[i] : null);
            if (type == TrackType.FEED) {
                try {
                    addFeed(files[i]);
                } catch (IOException e) {
                    // A failed feed stops the loop, so later files are skipped and build returns
                    // null.
                    state = CancelState.FAILED;
                } catch (XmlPullParserException e) {
                    state = CancelState.FAILED;
                }
            } else {
                // A plain track gets an empty title or description where its array is too short,
                // and an empty album, author and category.
                items.add(new AudioItem(files[i], i < titles.length ? titles[i] : "",
                        i < descriptions.length ? descriptions[i] : "", type, "", "", ""));
            }
        }
        return this;
    }

    private void addFeed(String address) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Fifteen seconds each to connect and to read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Feed not found: " + address);
            }
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String album = "";
            String itemTitle = "", description = "", url = "", mimeType = "", author = "",
                    category = "";
            boolean inItem = false;
            int event = parser.getEventType();
            // Checked on every parser event, so cancel stops partway through a feed and keeps the
            // episodes already added.
            while (event != XmlPullParser.END_DOCUMENT && state == CancelState.RUNNING) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(name)) {
                        inItem = true;
                        // Each item starts with empty fields, so a value from the previous item is
                        // not carried into it.
                        itemTitle = description = url = mimeType = author = category = "";
                    } else if ("title".equals(name)) {
                        if (inItem) {
                            itemTitle = XmlParseUtils.readText(parser);
                        } else if (album.length() == 0) {
                            album = XmlParseUtils.readText(parser);
                        }
                    } else if (inItem && "description".equals(name)) {
                        description = XmlParseUtils.readText(parser);
                    } else if (inItem && "author".equals(name)) {
                        author = XmlParseUtils.readText(parser);
                    } else if (inItem && "category".equals(name)) {
                        category = XmlParseUtils.readText(parser);
                    } else if (inItem && "enclosure".equals(name)) {
                        url = XmlParseUtils.readAttribute(parser, "url");
                        mimeType = XmlParseUtils.readAttribute(parser, "type");
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    inItem = false;
                    // Items without an enclosure address are dropped; an enclosure type of
                    // video/mp4 makes a VIDEO track, and audio/mpeg makes a FILE track.
                    if (url.length() > 0) {
                        items.add(new AudioItem(url, itemTitle, description,
                                mimeType.startsWith("video/") ? TrackType.VIDEO : TrackType.FILE,
                                album, author, category));
                    }
                }
                event = parser.next();
            }
        } finally {
            // The connection is closed whether the feed parsed, failed or was cancelled.
            connection.disconnect();
        }
    }

    /**
     * Returns null when the build failed; a cancelled build returns what it had.
     */
    public Playlist build() {
        if (state == CancelState.FAILED) {
            return null;
        }
        // CANCELLED is left as it is, so isCancelled stays true after build.
        if (state == CancelState.PENDING || state == CancelState.RUNNING) {
            state = CancelState.FINISHED;
        }
        Playlist playlist = new Playlist(id, title);
        playlist.getOptions().putAll(options);
        // Options and tracks are copied into the playlist's own collections, so later changes to
        // this builder's options do not reach it.
        playlist.items.addAll(items);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    public void cancel() {
        state = CancelState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean isPending() {
        return state == CancelState.PENDING;
    }

    public boolean isRunning() {
        return state == CancelState.RUNNING;
    }
}
