/*
 * Applies AudioCacheLoader results to the AudioCacheService passed in at construction. Each of the
 * three actions is acted on only when its filename extra equals the service's loadingFilename, so
 * a result for a load that is no longer current is ignored. A matching result always ends with
 * isLoading false and loadingFilename empty. That lets loadCache start a new load of the same
 * file, since loadCache skips a filename equal to loadingFilename.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
			if ((filename != null) && (filename.equals(this.service.loadingFilename))) {
				this.service.currentCacheFilename = filename;
				// The loaded map replaces the service's cache outright, so the listener is set
				// again on the new object below.
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev331365.app438304.extra.AUDIO_CACHE");
				if (filename.equals(this.service.pendingCacheFilename)) {
					this.service.pendingCacheFilename = "";
				}
				this.service.cache.setListener(new CacheListener(this.service));
				this.service.broadcastLoaded(filename);
				this.service.isLoading = false;
				this.service.loadingFilename = "";
			}
		} else if ("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
			if ((filename != null) && (filename.equals(this.service.loadingFilename))) {
				this.service.broadcastCancelled(filename);
				this.service.isLoading = false;
				this.service.loadingFilename = "";
			}
		} else if ("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
			if ((filename != null) && (filename.equals(this.service.loadingFilename))) {
				this.service.broadcastError();
				this.service.isLoading = false;
				this.service.loadingFilename = "";
			}
		}
	}
}
