/*
 * Keeps one CacheItem per web address; an entry is created on its first write and never removed.
 * Status changes are reported to a single listener. Reads never create entries: an unknown address
 * reads as CacheItem.empty(). The map round-trips through JSON for AudioCacheSaver and
 * AudioCacheLoader, and through a Parcel so it can travel in intent extras; both forms carry
 * state, cached, progress and tempPath for every entry.
 */
package com.mivorio.dev331365.app438304;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The audio cache's entries by web address. Files are kept on external storage, each under a
 * name made from its address's hash and its own file name, so that equal names do not clash.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** The map a cache service holds before it has one of its own. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Insertion order is kept, so the Parcel form lists entries in the order they were first
     * written.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    /**
     * Every setter goes through here, so any write makes hasEntry true for that address.
     */
    private CacheItem entry(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        // The empty item is returned without being stored.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getAudioCacheDir() {
        // A fixed folder under the external storage root, the same for every address.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev331365.app438304/cache/audio").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String url, int progress) {
        // Progress changes do not reach the listener; only setStatus calls it.
        entry(url).progress = progress;
    }

    @Override
    public void setProgressWithStatus(String url, int progress, CacheState state) {
        // Progress is stored first, so a listener that reads the item on the status change already
        // sees the new progress.
        setProgress(url, progress);
        setStatus(url, state);
    }

    @Override
    public void setStatus(String url, CacheState state) {
        entry(url).state = state;
        if (listener != null) {
            listener.onStatusChange(url, state);
        }
    }

    @Override
    public void setTempPath(String url, String tempPath) {
        entry(url).tempPath = tempPath;
    }

    /**
     * A cached file is a whole one, so marking it cached also completes its progress.
     */
    @Override
    public void setCached(String url, boolean cached) {
        CacheItem item = entry(url);
        item.cached = cached;
        // Clearing the flag resets progress to 0.
        item.progress = cached ? 100 : 0;
    }

    @Override
    public boolean hasEntry(String url) {
        return items.containsKey(url);
    }

    @Override
    public boolean isCached(String url) {
        return getItem(url).cached;
    }

    @Override
    public CacheState getStatus(String url) {
        return getItem(url).state;
    }

    @Override
    public String getFilePath(String url) {
        return new File(getAudioCacheDir(), getFileName(url)).getPath();
    }

    @Override
    public String getFileName(String url) {
        // Example: an address ending in /ep1.mp3 gives the hash in hex, then _ep1.mp3. toHexString
        // prints a negative hash as eight unsigned hex digits.
        return Integer.toHexString(HashUtils.combineHash(17, url)) + "_"
                + URLUtil.guessFileName(url, null, null);
    }

    @Override
    public String getTempPath(String url) {
        CacheItem item = items.get(url);
        // A stored temp path is used only when it is non-empty; otherwise the final path plus
        // .part is used, such as the hash, then _ep1.mp3.part.
        return item != null && item.tempPath.length() > 0 ? item.tempPath : getFilePath(url) + ".part";
    }

    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            // Each address maps to an object of four fields. The state is written by its enum
            // name, which fromJson reads back with valueOf.
            json.put(entry.getKey(), new JSONObject().put("state", item.state.name())
                    .put("cached", item.cached).put("progress", item.progress)
                    .put("tempPath", item.tempPath));
        }
        return json.toString();
    }

    static AudioCacheMap fromJson(String text) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONObject json = new JSONObject(text);
        for (Iterator<String> urls = json.keys(); urls.hasNext(); ) {
            String url = urls.next();
            JSONObject entry = json.getJSONObject(url);
            CacheItem item = map.entry(url);
            // An unknown state name makes valueOf throw IllegalArgumentException, and a missing
            // field makes its getter throw JSONException.
            item.state = CacheState.valueOf(entry.getString("state"));
            item.cached = entry.getBoolean("cached");
            item.progress = entry.getInt("progress");
            item.tempPath = entry.getString("tempPath");
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes first, then five values for each entry; createFromParcel must read them
        // in this same order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.state.name());
            out.writeInt(item.cached ? 1 : 0);
            out.writeInt(item.progress);
            out.writeString(item.tempPath);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int count = in.readInt(); count > 0; count--) {
                // Reads count entries. An address repeated in the parcel reuses its item, so the
                // last values win.
                CacheItem item = map.entry(in.readString());
                item.state = CacheState.valueOf(in.readString());
                item.cached = in.readInt() != 0;
                item.progress = in.readInt();
                item.tempPath = in.readString();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
