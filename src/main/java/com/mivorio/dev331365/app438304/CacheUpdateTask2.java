/*
 * Reconciles the audio cache service's records for each Radio86239 playlist item on a background
 * thread, then refreshes the list adapter on the UI thread if any record changed. With the audio
 * service connected it also syncs play states: entries left as playing or streaming become
 * stopped, and the service's current item gets streaming, playing or paused. Without the service,
 * only the cached flag is checked against storage.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask2 extends AsyncTask<Object, Integer, Object> {

	/**
	 * Set by the caller before execute; no constructor assigns it and doInBackground dereferences
	 * it at once.
	 */
	Radio86239 radio;

	@Override
	protected Object doInBackground(Object[] args) {
		boolean modified = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			// Storage state is read once per run and applied to every item.
			final boolean writable = FileUtils.isExternalStorageWritable();
			final boolean readable = FileUtils.isExternalStorageReadable();
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();

				boolean serviceMatch;
				AudioItem nowPlayingItem;
				// When the service holds a different playlist, nowPlayingItem is the empty item
				// and serviceMatch is false, so no item counts as playing.
				if (radio.playlist.isSameAs(servicePlaylist)) {
					serviceMatch = true;
					nowPlayingItem = radio.audioService.getCurrentItem();
				} else {
					serviceMatch = false;
					nowPlayingItem = AudioItem.empty();
				}

				final int itemCount = radio.playlist.size();
				// Cancellation is checked between items, so a cancelled run stops early and
				// returns whatever modified held so far.
				for (int idx = 0; idx < itemCount && !isCancelled(); ++idx) {
					AudioItem item = radio.playlist.getItem(idx);
					if (item == null) {
						continue;
					}

					String itemFileName = item.getUri();
					boolean itemPlaying = AudioItem.isSame(item, nowPlayingItem);

					if (radio.audioCacheService.hasEntry(itemFileName)) {
						CacheItem cacheItem = radio.audioCacheService
								.getItem(itemFileName);

						// A cached entry is unmarked if storage is not writable or isTrackCached
						// fails for the file.
						if (cacheItem.isCached() && (!writable || !radio.isTrackCached(itemFileName))) {
							// not on SD card anymore
							radio.audioCacheService.setCached(itemFileName,
									false);
							modified = true;
						}

						CacheState cacheState = cacheItem.getState();
						// A queued entry is requested again while its item can be cached and is
						// not a local one.
						if (readable && cacheState == CacheState.QUEUED) {
							// queued for caching
							if (item.isCacheable()) {
								if (!item.getTrackType().isLocal()) {
									// caching this item
									radio.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							}
						} else if (cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING) {
							// An entry marked PLAYING or STREAMING becomes STOPPED once it is not
							// the service's current item in this playlist.
							if (!serviceMatch || !itemPlaying) {
								// no longer playing from this file
								radio.audioCacheService.setStatus(itemFileName,
										CacheState.STOPPED);
								modified = true;
							}
						}
					}

					// Runs whether or not the item has a cache entry. While the current item
					// plays, a status is written on every pass, so modified is true and the
					// adapter refreshes each run; a service neither playing nor paused writes
					// nothing.
					if (serviceMatch && itemPlaying) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.setStatus(
										itemFileName, CacheState.STREAMING);
								modified = true;
							} else {
								radio.audioCacheService.setStatus(
										itemFileName, CacheState.PLAYING);
								modified = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.setStatus(
									itemFileName, CacheState.PAUSED);
							modified = true;
						}
					}
				}
			} else {
				// not connected to the service
				final int itemCount = radio.playlist.size();
				for (int idx = 0; idx < itemCount && !isCancelled(); ++idx) {
					AudioItem item = radio.playlist.getItem(idx);
					if (item == null)
						continue;

					String itemFileName = item.getUri();

					// see if we need to remove the registration
					if (radio.audioCacheService.hasEntry(itemFileName)) {
						CacheItem cacheItem = radio.audioCacheService
								.getItem(itemFileName);
						if (cacheItem.isCached() && (!writable || !radio.isTrackCached(itemFileName))) {
							// not on SD card anymore
							radio.audioCacheService.setCached(itemFileName,
									false);
							modified = true;
						}
					}
				}
			}
		}

		// Boxed because the task's result type is Object; onPostExecute unboxes it.
		return new Boolean(modified);
	}

	@Override
	protected void onPostExecute(Object resultValue) {
		// A cancelled task never touches the adapter.
		if (isCancelled()) {
			return;
		}

		Boolean modified = (Boolean) resultValue;
		if (modified.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
	}
}
