/*
 * Runs playlist work as an IntentService, handling one LOAD, EXPAND or SAVE request at a time on
 * its worker thread. All three work on one static playlist. LOAD fills it from a file, EXPAND
 * rebuilds it from string-array resources, and SAVE writes it out. Each step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so the static query helpers can
 * report progress from any ContextWrapper. Results go out as default-category broadcasts: LOADED,
 * NOT_LOADED, EXPANDED or SAVED on success, and ERROR with the status name otherwise. CANCEL is
 * caught in onStartCommand on the main thread, which sets a flag and stops the store or builder in
 * use.
 */
package com.mivorio.dev331365.app438304;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio86241_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives any one service instance; it holds the last loaded or expanded
	 * playlist and is the input to EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	// The PlaylistStore used for playlist I/O
	private volatile PlaylistStore store;
	// Last status, also kept in SharedPreferences
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Used to expand flat resource arrays to a full Playlist
	private volatile PlaylistBuilder expander;
	// Set when a cancel request arrives
	private volatile boolean cancelled;

	public Radio86241_PlaylistManager() {
		super("Radio86241_PlaylistManager");
	}

	/**
	 * @return Playlist the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the load neither failed nor was cancelled and the stored
	 * timestamp passes the age check; otherwise it returns null with status STALE, NOT_FOUND or
	 * ERROR_LOADING. A cancelled load returns null and leaves the status as it was, so the caller
	 * must test cancellation itself.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist ret_playlist = null;
		// Kept in the field rather than a local so onStartCommand and onDestroy can cancel this
		// load.
		store = new PlaylistStore();
		if (store != null) try {
			// Taken before load, so time spent reading the file does not add to the age.
			long loadTime = System.currentTimeMillis();
			store.load(this, filename);
			if (!store.isCancelled() && !store.hasFailed()) {
				// Example: with a one-day limit (86,400,000 ms) and a timestamp 90,000,000 ms
				// before loadTime, the age exceeds the limit and the result is STALE; a negative
				// age, meaning a timestamp in the future, is STALE too.
				long age = loadTime - store.timestamp;
				if (maxAgeMillisecs > 0L &&
					(age < 0L || age > maxAgeMillisecs))
					setStatus(PlaylistStatus.STALE);
				else {
					ret_playlist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} else if (store.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return ret_playlist;
	}

	/**
	 * Reads what setStatus last stored, so callers need no reference to the service; returns
	 * UNKNOWN until anything is stored, and the preferences name must match setStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret_status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev331365.app438304.Radio86241.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			ret_status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return ret_status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. Otherwise a new
	 * PlaylistStore writes the file; an IOException falls through to the same error broadcast
	 * after the try.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction(
						"com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(
						"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME",
						filename);
				sendBroadcast(i);
				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Save the status in instance variable and in SharedPreferences
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev331365.app438304.Radio86241.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is taken from the status field, so setStatus must run first for receivers
	 * to see the right failure; filename and id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev331365.app438304." +
					"Radio86241.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers read the persisted value, so they reflect the last status any instance
	 * recorded, even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Cancels any load or expansion still in progress; a save is left to finish
	 */
	@Override
	public void onDestroy() {
		// The check reads the service's own status field, which still says SAVING while
		// savePlaylist is running.
		if (status != PlaylistStatus.SAVING &&
				(store != null && (store.isRunning() || store.isPending())))
			store.state = CancelState.CANCELLED;
		if (expander != null &&
			(expander.isRunning() || expander.isPending())) expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the single worker thread and dispatches on the action. Each branch first sets an
	 * in-progress status so that the query helpers report the work before it ends.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME");
				// A max age of zero disables age checking
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is tested before the null result, because a cancelled load also
					// returns null and would otherwise be reported as NOT_LOADED.
					if (cancelled || (store != null && store.isCancelled()) ||
						(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							final Intent i = new Intent();
							i.setAction(
									"com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers calling getCurrentPlaylist see the
							// new playlist.
							setCurrentPlaylist(playlist);
							i.putExtra(
									"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(i);
						}
					}
					else
					{
						// Reached after STALE, NOT_FOUND or ERROR_LOADING; the STATUS extra tells
						// receivers which one.
						final Intent i = new Intent();
						i.setAction(
								"com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
			}
			else if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.EXPAND".equals(action)) {
				// Builds a full playlist from four parallel string-array resources, keeping the
				// current playlist's id, title and options; it needs a playlist already set by
				// LOAD or setCurrentPlaylist.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					String playlistId = playlist.getId();
					// Missing extras default to 0, which is not a valid resource id, so callers
					// must supply all four ids.
					int filesResId = intent.getIntExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME");
					// Saving needs the flag plus a filename that is not empty; a null filename
					// passes this test and then ends in ERROR_SAVING inside savePlaylist.
					boolean saveAfterExpanding = (!"".equals(filename) &&
							intent.getBooleanExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist expandedPlaylist = null;
					// A cancel that arrived before the build began ends the request here, without
					// creating a builder.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field so a cancel request or onDestroy can stop the
							// build.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandedPlaylist = expander.setOptions(playlist.getOptions())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Tested before the result, so a build cancelled midway reports
					// CANCELLED_EXPANDING rather than an error.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							final Intent i = new Intent();
							i.setAction(
									"com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							i.putExtra(
									"com.mivorio.dev331365.app438304.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(i);
						}
						// Runs after the EXPANDED broadcast, so receivers get EXPANDED first and
						// then SAVED or ERROR.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Save the in-memory playlist file to the filename that's
				// passed in
				savePlaylist(currentPlaylist, intent.getStringExtra(
						"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches work already in
	 * progress. Nothing in this class clears cancelled, so it stays set for the rest of this
	 * instance.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null)
					store.state = CancelState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service leads to onDestroy, which cancels again anything still
				// running or pending.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
