/*
 * Brings the cache service's per-item entries into line with the playlist on a background thread.
 * It clears the cached flag of items whose file can't be read, requests downloads for queued,
 * cacheable, non-local items, and sets each item's play status from the player. It returns whether
 * any entry changed, and onPostExecute then refreshes the list adapter. The loop checks for
 * cancellation before each item.
 */
package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
   /**
    * Must be set before execute, because doInBackground reads it without a null check.
    */
   Radio86233 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if (this.radio.playlist != null && this.radio.audioCacheService != null) {
         // Storage state is read once per run and used for every item.
         boolean isReadable = FileUtils.isExternalStorageReadable();
         boolean isWritable = FileUtils.isExternalStorageWritable();
         if (this.radio.audioService != null) {
            // Only when the service is playing this same playlist is its current item used;
            // otherwise AudioItem.empty() is compared instead.
            boolean playlistActive = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
            AudioItem currentItem = playlistActive ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = this.radio.playlist.size();
            changed = false;

            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
               AudioItem itemInfo = this.radio.playlist.getItem(i);
               if (itemInfo != null) {
                  String audioId = itemInfo.getUri();
                  boolean isCurrent = AudioItem.isSame(itemInfo, currentItem);
                  if (this.radio.audioCacheService.hasEntry(audioId)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(audioId);
                     // A cached flag is cleared when storage is unreadable or the track's file is
                     // not found.
                     if (cacheItem.isCached() && !(isReadable && Radio86233.trackFileExists(radio, audioId))) {
                        this.radio.audioCacheService.setCached(audioId, false);
                        changed = true;
                     }

                     CacheState status = cacheItem.getState();
                     // A QUEUED entry triggers a download only while storage is writable.
                     if (isWritable && status == CacheState.QUEUED) {
                        if (itemInfo.isCacheable() && !itemInfo.getTrackType().isLocal()) {
                           this.radio.audioCacheService.requestDownload(itemInfo.getUri(), false, false);
                        }
                     } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
                             && (!playlistActive || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's status is set from the player state: streaming or playing
                  // while it plays, and paused while it is paused.
                  if (playlistActive && isCurrent) {
                     if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(audioId, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.audioCacheService.setStatus(audioId, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(audioId, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without the audio service, only the cached flag is checked.
            int itemCount = this.radio.playlist.size();
            changed = false;

            for (int i = 0; i < itemCount && !this.isCancelled(); ++i) {
               AudioItem itemInfo = this.radio.playlist.getItem(i);
               if (itemInfo != null) {
                  String audioId = itemInfo.getUri();
                  if (this.radio.audioCacheService.hasEntry(audioId)
                          && this.radio.audioCacheService.getItem(audioId).isCached()
                          && !(isReadable && Radio86233.trackFileExists(radio, audioId))) {
                     this.radio.audioCacheService.setCached(audioId, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if (this.radio.playlist != null) {
            AudioCacheService cacheService = this.radio.audioCacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // A cancelled run or one with no changes leaves the list untouched.
      if (!this.isCancelled() && changed) {
         BaseAdapter playlistAdapter = (BaseAdapter) this.radio.getListAdapter();
         if (playlistAdapter != null) {
            playlistAdapter.notifyDataSetChanged();
         }
      }

   }
}
