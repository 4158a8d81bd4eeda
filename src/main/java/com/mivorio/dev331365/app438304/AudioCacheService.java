package com.mivorio.dev331365.app438304;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that owns the audio cache map and coordinates three helper services: AudioCacheSaver,
 * AudioCacheLoader and FileDownloader. It starts them with intents and learns their results
 * through the receivers registered in onCreate. It then re-broadcasts the outcome under its own
 * AudioCache actions.
 */
public class AudioCacheService extends Service implements AudioCacheStore {
	boolean isSaving;
	boolean isLoading;
	String loadingFilename;
	String savingFilename;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	String currentCacheFilename = "";
	String pendingCacheFilename = "";
	AudioCacheStore cache = new AudioCacheMap();
	private final Handler handler = new Handler();
	CacheListener listener;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

	/**
	 * Asks AudioCacheSaver to save the cache to disk.
	 * @param filename The filename used to save the cache.
	 */
	private void saveCache(String filename) {
		// A second save of the file already being saved is skipped. savingFilename is cleared by
		// the saver receiver once SAVED, CANCELLED or ERROR arrives, so the same file can be saved
		// again after that.
		if ((filename != null) && (filename.length() > 0) && (this.cache != null) && (!(filename.equals(this.savingFilename)))) {
			Intent saveIntent = new Intent(this, AudioCacheSaver.class);
			// The cast assumes the cache holds an AudioCacheMap; any other AudioCacheStore would
			// throw ClassCastException here.
			saveIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
			saveIntent.putExtra("com.mivorio.dev331365.app438304.extra.FILENAME", filename);
			// savingFilename is recorded before the service starts so the saver receiver can match
			// the result by filename.
			this.isSaving = true;
			this.savingFilename = filename;
			startService(saveIntent);
		}
	}

	/**
	 * Returns the specified entry.
	 * @param url The web address of the file.
	 * @return The matching CacheItem, or an empty CacheItem if there is no cache.
	 */
	@Override
	public final CacheItem getItem(String url) {
		// cache is null only after onDestroy; this and the other forwarding methods return an
		// empty value or do nothing in that case.
		if (this.cache != null) {
			return this.cache.getItem(url);
		}
		return CacheItem.empty();
	}

	/**
	 * The path to the application's cache directory.
	 * @return The path to the location of the cached files.
	 */
	@Override
	public final String getAudioCacheDir() {
		if (this.cache != null) {
			return this.cache.getAudioCacheDir();
		}
		return "";
	}

	/**
	 * Sets the class that handles cache events.
	 * @param cacheListener The class that handles cache events.
	 */
	@Override
	public final void setListener(CacheListener cacheListener) {
		this.listener = cacheListener;
	}

	/**
	 * Sets the download progress of item.
	 * @param url The web address of the file.
	 * @param progress The download progress percent.
	 */
	@Override
	public final void setProgress(String url, int progress) {
		if (this.cache != null) {
			this.cache.setProgress(url, progress);
		}
	}

	/**
	 * Sets the download progress and the status of item.
	 * @param url The web address of the file.
	 * @param progress The download progress percent.
	 * @param state The status of item.
	 */
	@Override
	public final void setProgressWithStatus(String url, int progress, CacheState state) {
		if (this.cache != null) {
			this.cache.setProgressWithStatus(url, progress, state);
		}
	}

	/**
	 * Sets the status of item.
	 * 
	 * @param url The web address of the file.
	 * @param state The status of item.
	 */
	@Override
	public final void setStatus(String url, CacheState state) {
		if (this.cache != null) {
			this.cache.setStatus(url, state);
		}
	}

	/**
	 * Sets the temporary download path for item.
	 * @param url The web address of the file.
	 * @param tempPath The temporary file path.
	 */
	@Override
	public final void setTempPath(String url, String tempPath) {
		if (this.cache != null) {
			this.cache.setTempPath(url, tempPath);
		}
	}

	/**
	 * Broadcasts that a file has been downloaded.
	 * @param fromUri The web address of the file.
	 * @param toPath The path to the cached file.
	 * @param autoPlay If true, the downloaded file should be played.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.DOWNLOADED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", fromUri);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.TO_PATH", toPath);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", autoPlay);
		sendBroadcast(localIntent);
	}

	/**
	 * Sets whether or not the item is cached.
	 * @param url The web address of the file.
	 * @param cached Specifies whether or not the file is cached.
	 */
	@Override
	public final void setCached(String url, boolean cached) {
		if (this.cache != null) {
			this.cache.setCached(url, cached);
		}
	}

	/**
	 * Requests the item be downloaded and cached.
	 * @param url The web address of the file to download.
	 * @param overwrite If true item will be downloaded even if it is cached.
	 * @param autoPlay Whether the file should be played once it is available.
	 * @return True if the item was already cached or was queued for download.
	 */
	public final boolean requestDownload(String url, boolean overwrite, boolean autoPlay) {
		// Returns true both when the file is already cached and when a download was queued.
		// Returns false when there is no cache, the url is null or empty, or storage is
		// unavailable.
		if ((this.cache != null) && (url != null) && (url.length() > 0)) {
			if (!(overwrite) && (this.cache.isCached(url))) {
				String cachedPath = this.cache.getFilePath(url);
				// The cached flag alone is not enough. If the file is missing on disk, this falls
				// through and downloads it again.
				if (new File(cachedPath).exists()) {
					// An item that is already present ends as READY and is announced with
					// ALREADY_IN_CACHE rather than DOWNLOADED.
					this.cache.setStatus(url, CacheState.READY);
					Intent cachedIntent = new Intent();
					cachedIntent.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.ALREADY_IN_CACHE");
					cachedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					cachedIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", url);
					cachedIntent.putExtra("com.mivorio.dev331365.app438304.extra.TO_PATH", cachedPath);
					cachedIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", autoPlay);
					sendBroadcast(cachedIntent);
					return true;
				}
			}
			if (FileUtils.isExternalStorageWritable()) {
				this.cache.setStatus(url, CacheState.QUEUED);
				// Makes sure the cache directory exists before the download writes into it;
				// nothing changes if it is already there.
				new File(this.cache.getAudioCacheDir()).mkdirs();
				// The temp path is read and stored back so the entry records where the partial
				// download lives.
				String tempPath = this.cache.getTempPath(url);
				this.cache.setTempPath(url, tempPath);
				Intent downloadIntent = new Intent(this, FileDownloader.class);
				downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", url);
				downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.TO_PATH", this.cache.getFilePath(url));
				downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.ACCEPT_HEADER", "audio/*");
				downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", autoPlay);
				// The downloader is always told not to overwrite. The overwrite argument only
				// decides whether the cached check above is skipped.
				downloadIntent.putExtra("com.mivorio.dev331365.app438304.extra.OVERWRITE", false);
				ArrayList<String> unacceptableTypes = new ArrayList<String>();
				// HTML responses are rejected, for example a web page returned in place of the
				// audio file.
				unacceptableTypes.add("text/html");
				downloadIntent.putStringArrayListExtra("com.mivorio.dev331365.app438304.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
				startService(downloadIntent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Generic error with an empty FILE extra, used when no file or message is known.
	 */
	final void broadcastError() {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.FILE", "");
		sendBroadcast(localIntent);
	}

	final void broadcastStatusChange(String file, CacheState state) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.STATUS_CHANGE");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.STATUS", state.name());
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.FILE", file);
		sendBroadcast(localIntent);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.DOWNLOADING");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", fromUri);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.TO_PATH", toPath);
		sendBroadcast(localIntent);
	}

	/**
	 * Determines whether or not item exists in the cache.
	 * @param url The web address of the file to look up.
	 * @return True if the item exists in the cache.
	 */
	@Override
	public final boolean hasEntry(String url) {
		if (this.cache != null) {
			return this.cache.hasEntry(url);
		}
		return false;
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.DELETED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", fromUri);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.TO_PATH", toPath);
		sendBroadcast(localIntent);
	}

	/**
	 * Determines whether or not item exists in the cache and is cached.
	 * @param url The web address of the file to look up.
	 * @return True is the cache contains item and is cached.
	 */
	@Override
	public final boolean isCached(String url) {
		if (this.cache != null) {
			return this.cache.isCached(url);
		}
		return false;
	}

	/**
	 * Returns the status of item.
	 * @param url The web address of the file.
	 * @return The status of the file, or {@link com.mivorio.dev331365.app438304.CacheState#NONE} if there is no cache.
	 */
	@Override
	public final CacheState getStatus(String url) {
		if (this.cache != null) {
			return this.cache.getStatus(url);
		}
		return CacheState.NONE;
	}

	final void broadcastErrorMessage(String file, String errorMessage) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE", errorMessage);
		localIntent.putExtra("com.mivorio.dev331365.app438304.extra.FILE", file);
		sendBroadcast(localIntent);
	}

	/**
	 * Returns the cached path to item.
	 * 
	 * @param url The web address of the file.
	 * @return The cached path to the file, or an empty string if there is no cache.
	 */
	@Override
	public final String getFilePath(String url) {
		if (this.cache != null) {
			return this.cache.getFilePath(url);
		}
		return "";
	}

	/**
	 * Returns the file name of item.
	 * 
	 * @param url The web address of the file.
	 * @return The file name, or an empty string if there is no cache.
	 */
	@Override
	public final String getFileName(String url) {
		if (this.cache != null) {
			return this.cache.getFileName(url);
		}
		return "";
	}

	/**
	 * Returns the path to the temporary file for item.
	 * @param url The web address of the file.
	 * @return The path to the temporary file, or an empty string if there is no cache.
	 */
	@Override
	public final String getTempPath(String url) {
		if (this.cache != null) {
			return this.cache.getTempPath(url);
		}
		return "";
	}

	/**
	 * Asks AudioCacheLoader to load the cache from file.
	 * @param filename the filename to use for the cache.
	 */
	final void loadCache(String filename) {
		// Same guard as saveCache, keyed on loadingFilename. If the file being loaded is the
		// pending one, the pending request is satisfied and cleared.
		if ((filename != null) && (filename.length() > 0) && (this.cache != null) && (!(filename.equals(this.loadingFilename)))) {
			Intent loadIntent = new Intent(this, AudioCacheLoader.class);
			loadIntent.putExtra("com.mivorio.dev331365.app438304.extra.FILENAME", filename);
			this.isLoading = true;
			this.loadingFilename = filename;
			startService(loadIntent);
			if (filename.equals(this.pendingCacheFilename)) {
				this.pendingCacheFilename = "";
			}
		}
	}

	/**
	 * Switches to the given cache file. If another cache file is in use, it is
	 * saved first and the given file is loaded once saving has finished.
	 * 
	 * @param filename The cache file to switch to.
	 */
	public final void requestAudio(String filename) {
		// With no current cache file, the given file is loaded directly. Otherwise the current
		// cache is saved first, and the saver receiver loads the pending file once the save
		// reports back.
		if ((filename != null) && (filename.length() > 0)) {
			if ((this.currentCacheFilename != null) && (this.currentCacheFilename.length() != 0)) {
				if (!(filename.equals(this.currentCacheFilename))) {
					// Remember the file to load after the current cache is saved
					this.pendingCacheFilename = filename;
					saveCache(this.currentCacheFilename);
				} else {
					// The same file is already current, so there is nothing to load.
					this.pendingCacheFilename = "";
				}
			} else {
				loadCache(filename);
			}
		}
	}

	/**
	 * Cancels a download in progress.
	 * 
	 * @param url The web address of the audio file download to cancel.
	 */
	public final void cancelDownload(String url) {
		if ((this.cache != null) && (url != null) && (url.length() > 0)) {
			CacheState status = this.cache.getStatus(url);
			// A cancel request is sent only when the item is DOWNLOADING.
			if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
				// Sent to the downloader as an action intent carrying only the url.
				Intent intent = new Intent("com.mivorio.dev331365.app438304.FileDownloader.action.CANCEL",
						null, this, FileDownloader.class);
				intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", url);
				startService(intent);
			}
		}
	}

	/**
	 * Deletes item from the cache.
	 * 
	 * @param url The web address of the file to delete.
	 * @return True if the item is cached and storage is available, false otherwise.
	 */
	public final boolean deleteCache(String url) {
		boolean result = true;
		// result stays true whenever these checks pass, even if the path is empty and nothing is
		// done.
		if ((this.cache != null) && (url != null) && (url.length() > 0) && (FileUtils.isExternalStorageWritable()) && (this.cache.isCached(url))) {
			String path = this.cache.getFilePath(url);
			if (path != null && path.length() > 0) {
				if (new File(path).exists()) {
					// The delete finishes asynchronously in the VerifyTaskCallback once the file
					// check completes.
					new FileVerifyTask(new VerifyTaskCallback(this, url, path)).execute(path);
				} else {
					// The file is already gone, so only the entry is marked as not cached.
					this.cache.setCached(url, false);
					this.cache.setStatus(url, CacheState.READY);
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	final void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.SAVED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev331365.app438304.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastLoaded(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev331365.app438304.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastCancelled(String filename) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev331365.app438304.extra.FILENAME", filename);
		sendBroadcast(i);
	}

	final void broadcastFileError(String file) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev331365.app438304.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT); 
		i.putExtra("com.mivorio.dev331365.app438304.extra.FILE", file);
		sendBroadcast(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients reach the service through WeakBinder.
		return new WeakBinder(this);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 the receivers are registered as not exported, so broadcasts from other apps
		// do not reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCreate() {
		// Replaces the AudioCacheMap.EMPTY value so updates go to a new map.
		if ((this.cache == null) || (this.cache == AudioCacheMap.EMPTY)) {
			this.cache = new AudioCacheMap();
		}
		this.cache.setListener(new CacheListener(this));
		// Each receiver is created and registered only if it is not already set, so a repeated
		// onCreate does not register twice.
		if (this.downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev331365.app438304.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev331365.app438304.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				registerAppReceiver(this.downloaderReceiver, downloaderFilter);
			}
		}
		if (this.saverReceiver == null) {
			IntentFilter saverFilter = new IntentFilter("com.mivorio.dev331365.app438304.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.mivorio.dev331365.app438304.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction("com.mivorio.dev331365.app438304.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				registerAppReceiver(this.saverReceiver, saverFilter);
				// A fresh saver receiver starts with no save in progress; the loader block below
				// does the same for loads.
				this.isSaving = false;
				this.savingFilename = "";
			}
		}
		if (this.loaderReceiver == null) {
			IntentFilter loaderFilter = new IntentFilter("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction("com.mivorio.dev331365.app438304.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				registerAppReceiver(this.loaderReceiver, loaderFilter);
				this.isLoading = false;
				this.loadingFilename = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		if (this.downloaderReceiver != null) {
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.isSaving = false;
			this.savingFilename = "";
		}
		if (this.loaderReceiver != null) {
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.isLoading = false;
			this.loadingFilename = "";
		}
		// Saves the current cache before the map is dropped. saveCache does nothing when no cache
		// file has been loaded yet, because currentCacheFilename is still empty then.
		saveCache(this.currentCacheFilename);
		// Detaching the listener stops cache callbacks from reaching the destroyed service.
		if (this.cache != null) this.cache.setListener(null);
		this.cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// START and SET_ITEM fall through without doing anything.
		String action = intent.getAction();
		if (!action.equals("com.mivorio.dev331365.app438304.AudioCache.action.START")) {
			if (action.equals("com.mivorio.dev331365.app438304.AudioCache.action.SAVE_CACHE")) {
				String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
				if (filename == null || filename.length() == 0) {
					// Default cache file when none is given; LOAD_CACHE below uses the same name.
					filename = "com.mivorio.dev331365.app438304_cache.dat";
				}
				saveCache(filename);
			} else if (action.equals("com.mivorio.dev331365.app438304.AudioCache.action.LOAD_CACHE")) {
				String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FILENAME");
				if (filename == null || filename.length() == 0) {
					filename = "com.mivorio.dev331365.app438304_cache.dat";
				}
				loadCache(filename);
			} else if (!action.equals("com.mivorio.dev331365.app438304.AudioCache.action.SET_ITEM")) {
				if (action.equals("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD")) {
					requestDownload(
						intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI"), 
						intent.getBooleanExtra("com.mivorio.dev331365.app438304.extra.OVERWRITE", false), 
						intent.getBooleanExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false)
					); 
				} else if (action.equals("com.mivorio.dev331365.app438304.AudioCache.action.DELETE")) {
					deleteCache(intent.getStringExtra("com.mivorio.dev331365.app438304.extra.FROM_URI"));
				} 
			}
		}
		// The service is not restarted with a null intent after being killed.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes later binds call onRebind.
		return true;
	}
}
