/*
 * Applies AudioCacheSaver results to the AudioCacheService passed in at construction, acting only
 * when the filename extra equals savingFilename. Saved, cancelled and error outcomes all clear the
 * saving state. Each then loads pendingCacheFilename if one is set, which finishes the switch that
 * requestAudio starts by saving the current file first.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app438304.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
			if ((filename != null) && (filename.equals(this.service.savingFilename))) {
				this.service.broadcastSaved(filename);
				this.service.isSaving = false;
				this.service.savingFilename = "";
				// For example, requestAudio("b.dat") while "a.dat" is current sets pending to
				// "b.dat" and saves "a.dat"; the SAVED broadcast for "a.dat" lands here and starts
				// loading "b.dat".
				if ((this.service.pendingCacheFilename != null) && (this.service.pendingCacheFilename.length() > 0)) {
					// Load the cache file that was waiting for this save
					this.service.loadCache(this.service.pendingCacheFilename);
					this.service.pendingCacheFilename = "";
				}
			}
		} else if ("com.mivorio.dev331365.app438304.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
			if ((filename != null) && (filename.equals(this.service.savingFilename))) {
				this.service.broadcastCancelled(filename);
				this.service.isSaving = false;
				this.service.savingFilename = "";
				// A cancelled save still goes on to the pending load, so the requested switch is
				// not left waiting.
				if ((this.service.pendingCacheFilename != null) && (this.service.pendingCacheFilename.length() > 0)) {
					this.service.loadCache(this.service.pendingCacheFilename);
					this.service.pendingCacheFilename = "";
				}
			}
		} else if ("com.mivorio.dev331365.app438304.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
			if ((filename != null) && (filename.equals(this.service.savingFilename))) {
				this.service.broadcastError();
				this.service.isSaving = false;
				this.service.savingFilename = "";
				// Likewise after a failed save, the pending file is still loaded.
				if ((this.service.pendingCacheFilename != null) && (this.service.pendingCacheFilename.length() > 0)) {
					this.service.loadCache(this.service.pendingCacheFilename);
					this.service.pendingCacheFilename = "";
				}
			}
		}
	}
}
