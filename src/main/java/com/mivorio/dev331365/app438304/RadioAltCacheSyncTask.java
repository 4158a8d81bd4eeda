/*
 * Reconciles the audio cache entries of the activity's playlist with storage and player state on a
 * background thread, then refreshes the list on the UI thread if anything changed. doInBackground
 * walks each playlist item. With the player service bound, it clears stale cached flags,
 * re-requests queued downloads and copies the player state onto the current item's status. Without
 * the player service, it only checks the cached flags. The returned Boolean tells onPostExecute
 * whether to redraw, and the radio field must be assigned before execute.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Checks the cached status of all tracks in the playlist. Tracks whose cached
 * files are no longer available are marked as uncached, and the cache status
 * of the current item follows the player state.
 */
final class RadioAltCacheSyncTask extends AsyncTask {
    /**
     * Read without a null check, so it must be set before the task runs.
     */
    Radio86238 radio;

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Becomes true on any setCached or setStatus call; download requests alone leave it false.
        boolean updated = false;

        // Without a playlist or cache service nothing is checked and false is returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is sampled once, so every item in one pass is judged against the same
            // snapshot.
            final boolean externalReadable = FileUtils.isExternalStorageReadable();
            final boolean externalWritable = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {
                // When the service plays another playlist, every PLAYING or STREAMING entry here
                // is reset to STOPPED and no item takes a status from the player.
                final boolean localPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                final AudioItem playingItem = localPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

                final int trackCount = radio.playlist.size();
                // The walk ends early on cancellation; changes already made to earlier items stay.
                for (int i = 0; i < trackCount && !isCancelled(); i ++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();
                        final boolean isPlaying = AudioItem.isSame(item, playingItem);

                        // Unset cached flag if the file was removed externally
                        if (radio.audioCacheService.hasEntry(id)) {
                            final CacheItem itemInfo = radio.audioCacheService.getItem(id);

                            // Cleared when storage is unreadable or the file check fails; with
                            // storage unmounted every cached entry is marked uncached, and the
                            // file check is skipped by short-circuit.
                            if (itemInfo.isCached() && (externalReadable && Radio86238.isCachedFile(radio, id)) == false) {
                                radio.audioCacheService.setCached(id, false);
                                updated = true;
                            }

                            // Resume or start queued downloads if storage is available
                            final CacheState state = itemInfo.getState();
                            // Queued items stay queued while storage is not writable and are
                            // retried on a later run.
                            if (externalWritable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && item.getTrackType().isLocal() == false) {
                                    radio.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Reset status if no longer playing or new current item
                                if (localPlaylist == false || isPlaying == false) {
                                    // An entry still marked playing or streaming that is not the
                                    // player's current item is stopped.
                                    radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // Set the current item's status from the player state
                        if (localPlaylist && isPlaying) {
                            // Runs even when the item has no cache entry; if the player is neither
                            // playing nor paused, the status is left as it was.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // Unset cached flag if the file was removed externally
                final int trackCount = radio.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i ++) {
                    final AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        final String id = item.getUri();

                        if (radio.audioCacheService.hasEntry(id)) {
                            final CacheItem itemInfo = radio.audioCacheService.getItem(id);

                            if (itemInfo.isCached() && (externalReadable && Radio86238.isCachedFile(radio, id)) == false) {
                                radio.audioCacheService.setCached(id, false);
                                updated = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        if (!isCancelled()) {
            if (((Boolean) result).booleanValue()) {
                // The adapter is assumed to be a BaseAdapter and is redrawn only when the
                // background pass changed something.
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
