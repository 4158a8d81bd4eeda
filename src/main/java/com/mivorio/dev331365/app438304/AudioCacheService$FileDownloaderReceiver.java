/*
 * Mirrors FileDownloader broadcasts onto the service's cache entries and passes them on under the
 * service's own AudioCache actions. Every branch first checks that the FROM_URI extra is non-empty
 * and already has an entry in the cache, so broadcasts for unknown addresses change nothing.
 * Downloading and downloaded update the entry and rebroadcast. Cancelled only records the status,
 * and error records it and reports either the supplied message or a plain error.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev331365.app438304.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasEntry(fromUri))) {
				String toPath = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.TO_PATH");
				this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
				this.service.broadcastDownloading(fromUri, toPath);
			}
		}

		if ("com.mivorio.dev331365.app438304.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasEntry(fromUri))) {
				String toPath = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.TO_PATH");
				// The entry is marked cached before its status becomes DOWNLOADED, so isCached is
				// already true when the rebroadcast goes out.
				this.service.cache.setCached(fromUri, true);
				this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
				// Defaults to false when the downloader did not send the flag.
				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
				this.service.broadcastDownloaded(fromUri, toPath, autoPlay);
			}
		} else if ("com.mivorio.dev331365.app438304.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasEntry(fromUri))) {
				this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
			}
		} else if ("com.mivorio.dev331365.app438304.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.hasEntry(fromUri))) {
				this.service.cache.setStatus(fromUri, CacheState.ERROR);
				String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
				// An empty or missing message falls back to broadcastError, whose FILE extra is an
				// empty string.
				if ((errorMessage != null) && (errorMessage.length() > 0)) {
					this.service.broadcastFileError(errorMessage);
				} else {
					this.service.broadcastError();
				}
			}
		}
	}
}
