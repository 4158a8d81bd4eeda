/*
 * Brings the cache service's per-track records into line with real storage and player state, off
 * the UI thread, then redraws the list when anything changed. doInBackground walks the activity's
 * playlist. It clears cached flags whose files can't be read, requests downloads for queued remote
 * tracks, resets stale playing or streaming states and writes the live player state onto the
 * current track. It returns whether it changed any record. onPostExecute calls
 * notifyDataSetChanged only when the task wasn't cancelled and the result is true. The activity
 * field must be set before execute, because every step reads it.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
  Radio86234 activity;

  protected final void onPostExecute(Object value) {
    // Unboxing is safe here because doInBackground always returns a non-null Boolean.
    Boolean updated = (Boolean) value;
    if (!isCancelled() && updated) {
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  protected final void onCancelled() {
  }

  protected final Object doInBackground(Object[] params) {
    boolean isExternalReadable;
    // Without a playlist or a cache service there is nothing to reconcile, so it returns false and
    // no redraw happens.
    if (activity.playlist == null || activity.audioCacheService == null) {
      if (activity.playlist != null) {
        AudioCacheService unused = activity.audioCacheService;
      }
      return new Boolean(false);
    }


    String key;
    AudioItem data;
    CacheItem item;
    CacheState state;
    boolean updated = false;

    // Storage state is read once per run, so a mount change during the loop only shows on the next
    // run.
    isExternalReadable = FileUtils.isExternalStorageReadable();
    boolean isExternalWritable = FileUtils.isExternalStorageWritable();

    if (activity.audioService != null) {
      // isCorrectPlaylist gates the status writes below, so when the player holds another playlist
      // none of its state is copied onto these tracks.
      boolean isCorrectPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
      AudioItem playingItem;
      if (isCorrectPlaylist) {
        playingItem = activity.audioService.getCurrentItem();
      } else {
        playingItem = AudioItem.empty();
      }

      int count = activity.playlist.size();
      // isCancelled is checked before each track so that a cancel stops the loop soon. A partial
      // pass still returns what it changed so far.
      for (int i = 0; i < count && !isCancelled(); i++) {
        data = activity.playlist.getItem(i);
        if (data != null) {
          key = data.getUri();
          boolean isPlayingItem = AudioItem.isSame(data, playingItem);

          if (activity.audioCacheService.hasEntry(key)) {
            item = activity.audioCacheService.getItem(key);

            if (item.isCached()) {
              // Item appears to be cached

              if (!(isExternalReadable && activity.isTrackCached(key))) {
                // Cached file is not available, clear cache data for item
                activity.audioCacheService.setCached(key, false);
                updated = true;
              }
            }

            state = item.getState();
            // A download is requested only when storage is writable, the record is QUEUED, and the
            // track is cacheable and not local.
            if (isExternalWritable && state == CacheState.QUEUED) {
              // Queued item: request its download
              if (data.isCacheable()) {
                if (!data.getTrackType().isLocal()) {
                  activity.audioCacheService.requestDownload(data.getUri(), false, false);
                }
              }
            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
              // Item appears to be in an invalid state
              if (!(isCorrectPlaylist && isPlayingItem)) {
                // Player is not on the same item, resetting to stopped state
                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                updated = true;
              }
            }

          }
          // This block runs even for keys without a cache entry. Because of the reset above, only
          // non-current tracks are forced to STOPPED. For example, with the player paused on track
          // 3, track 3 becomes PAUSED, and a track 5 left in PLAYING becomes STOPPED. A stopped
          // player writes nothing here.
          if (isCorrectPlaylist && isPlayingItem) {
            // Update status data for playing item (and synchronize service/activity state)
            if (activity.audioService.isPlaying()) {
              if (activity.audioService.isStreaming()) {
                activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                // updated is set whether or not the status really changed, so every run with a
                // playing track triggers a redraw.
                updated = true;
              } else {
                activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                updated = true;
              }
            } else if (activity.audioService.isPaused()) {
              activity.audioCacheService.setStatus(key, CacheState.PAUSED);
              updated = true;
            }
          }
        }
      }
    } else {
      // With no player bound, only the cached-file check runs, and status states are left as they
      // are.
      int count = activity.playlist.size();
      for (int i = 0; i < count && !isCancelled(); i++) {
        data = activity.playlist.getItem(i);
        if (data != null) {
          key = data.getUri();
          if (activity.audioCacheService.hasEntry(key)) {
            item = activity.audioCacheService.getItem(key);

            if (item.isCached()) {
              // Item appears to be cached

              if (!(isExternalReadable && activity.isTrackCached(key))) {
                // Cached file is not available, clear cache data for item
                activity.audioCacheService.setCached(key, false);
                updated = true;
              }
            }
          }
        }
      }
    }

    return new Boolean(updated);
  }
}
