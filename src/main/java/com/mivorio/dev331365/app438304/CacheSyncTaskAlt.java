/*
 * Reconciles the cache entries of every track in the activity's playlist with storage and playback
 * state on a background thread, then refreshes the list on the UI thread if anything changed. With
 * an audio service bound it also restarts queued downloads, stops entries wrongly marked as
 * playing, and records the current track as streaming, playing or paused. Without a service it
 * only clears cached flags whose files are missing. Any change sets the flag that doInBackground
 * returns to onPostExecute.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask<Object, Integer, Boolean> {
    /**
     * Must be assigned before execute(); doInBackground uses it with no null check.
     */
    Radio86236 activity;

    @Override
    protected final Boolean doInBackground(Object[] unused) {
        boolean changed = false;

        // With no playlist or cache service the task reports no change.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean(changed);
        }

        // Both storage checks are taken once per run, so the whole loop sees the same state.
        final boolean readable = FileUtils.isExternalStorageReadable();
        final boolean writable = FileUtils.isExternalStorageWritable();

        if (activity.audioService != null) {
            final boolean playing_this = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            // If the service plays a different playlist, the empty item is used as the current
            // track so no track here matches it.
            AudioItem current_track = playing_this ? activity.audioService.getCurrentItem() : AudioItem.empty();
            final int size = activity.playlist.size();

            // The loop checks for cancellation before each track, so a cancelled run stops part
            // way and onPostExecute skips the refresh.
            for (int i = 0; i < size && !isCancelled(); i++) {
                final AudioItem track = activity.playlist.getItem(i);
                if (track == null) {
                    continue;
                }

                final String key = track.getUri();
                final boolean is_current = AudioItem.isSame(track, current_track);

                if (activity.audioCacheService.hasEntry(key)) {
                    final CacheItem cache_item = activity.audioCacheService.getItem(key);
                    if (cache_item.isCached()) {
                        // The cached flag is kept only while storage is readable and the cache file
                        // exists.
                        if (!(readable && activity.isCachedLocally(key))) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }

                    final CacheState state = cache_item.getState();
                    // Only writable storage and a cacheable, non-local track trigger a download;
                    // requesting it does not count as a change.
                    if (writable && state == CacheState.QUEUED) {
                        if (track.isCacheable() && !track.getTrackType().isLocal()) {
                            activity.audioCacheService.requestDownload(track.getUri(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        if (!playing_this || !is_current) {
                            activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // Applies even to tracks with no cache entry; streaming wins over playing, and a
                // track that is neither playing nor paused is left alone.
                if (playing_this && is_current) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // No audio service: only cached flags without a readable file are cleared.
            final int size = activity.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                final AudioItem track = activity.playlist.getItem(i);
                if (track == null) {
                    continue;
                }

                final String key = track.getUri();
                if (activity.audioCacheService.hasEntry(key)) {
                    final CacheItem cache_item = activity.audioCacheService.getItem(key);
                    if (cache_item.isCached()) {
                        if (!(readable && activity.isCachedLocally(key))) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // The list refreshes only when the run was not cancelled and reported a change.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
