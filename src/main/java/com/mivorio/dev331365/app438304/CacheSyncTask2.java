/*
 * Reconciles the cache entries of every track in the activity's playlist with storage and playback
 * state on a background thread, then refreshes the list on the UI thread if anything changed. With
 * an audio service present it also restarts queued downloads, stops entries that claim to play but
 * are not current, and stamps the current track as streaming, playing or paused. Without a service
 * it only clears cached flags whose files are gone. Every change sets the flag that doInBackground
 * returns to onPostExecute.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Integer, Boolean> {
    /**
     * Must be assigned before execute(); it is dereferenced with no null check.
     */
    Radio86235 activity;

    @Override
    protected final Boolean doInBackground(Object[] unused) {
        boolean changed = false;

        // With no playlist or cache service there is nothing to reconcile, so the result is false.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean(changed);
        }

        // Storage state is sampled once per run, so a change during the loop is not seen until the
        // next run.
        final boolean readable = FileUtils.isExternalStorageReadable();
        final boolean writable = FileUtils.isExternalStorageWritable();

        if (activity.audioService != null) {
            final boolean playing_this = activity.playlist.isSameAs(activity.audioService.getPlaylist());
            // When the service plays another playlist, the empty item stands in for the current
            // track so no track here matches it.
            AudioItem current_track = playing_this ? activity.audioService.getCurrentItem() : AudioItem.empty();
            final int size = activity.playlist.size();

            // Cancellation is checked before each track; a cancelled run stops early, and
            // onPostExecute then skips the refresh.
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
                        // The cached flag survives only while storage is readable and the cache
                        // file exists; in every other case it is cleared.
                        if (!(readable && activity.isCached(key))) {
                            activity.audioCacheService.setCached(key, false);
                            changed = true;
                        }
                    }

                    final CacheState state = cache_item.getState();
                    // A queued entry is sent for download only when storage is writable and the
                    // track is cacheable and not local; this call does not set the changed flag.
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

                // Runs even when the track has no cache entry, so the current track always gets a
                // status; streaming takes precedence over plain playing.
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
            // With no audio service bound, only stale cached flags are corrected.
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
                        if (!(readable && activity.isCached(key))) {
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
        // The adapter is refreshed only for a finished, uncancelled run that changed something.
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
