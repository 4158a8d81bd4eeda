/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a saved playlist
 * and keeps it only if it is recent enough. EXPAND rebuilds the current playlist from four
 * string-array resources, and SAVE writes the current playlist to a file. Each result is
 * broadcast, and setStatus records every status change both in a field and in private shared
 * preferences, where the static helpers read it. A static field holds the current playlist: LOAD
 * and EXPAND replace it on success, and EXPAND and SAVE read it, so EXPAND depends on an earlier
 * LOAD or setCurrentPlaylist. A CANCEL is caught in onStartCommand, which flags the active store
 * or builder and stops the service.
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

public class Radio86238_PlaylistManager extends IntentService {

	/**
	 * Static, so it survives the service instance and is shared with static callers; failed, stale
	 * or cancelled jobs never replace it.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Set by a CANCEL start command and read by the worker thread, hence volatile; it is never
	 * cleared for the life of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors what setStatus stores; error and PLAYLIST_NOT_LOADED broadcasts copy its name, and
	 * onDestroy checks it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Each load and each save replaces it, so cancellation reaches the store currently in use.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder expander;

	public Radio86238_PlaylistManager() {
		super("Radio86238_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only if the load is neither cancelled nor failed and the data is fresh.
	 * Otherwise it returns null, with NOT_FOUND, ERROR_LOADING or STALE in status, or no new
	 * status after a plain cancellation.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist result = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long now = System.currentTimeMillis();
				playlistStore.load(this, fileName);
				// A cancelled or failed load returns null; a failed one sets ERROR_LOADING, and
				// the caller reports a cancelled one.
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					if (playlistStore.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return result;
				}
				long age = now - playlistStore.timestamp;
				// Zero or a negative maxAge disables the check. With the default of 86,400,000 ms,
				// a timestamp 36 hours old gives an age of 129,600,000, which exceeds maxAge, so
				// the status is STALE. A future timestamp gives a negative age and is STALE as
				// well.
				if ((maxAge > 0L) && ((age < 0L) || (age > maxAge))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					result = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}


	/**
	 * 
	 * Get the current (last known) status of the {@link Radio86238_PlaylistManager}.
	 * 
	 * The returned status will be a {@link PlaylistStatus} enum constant. If no
	 * status value is stored in the shared preferences, then
	 * {@link PlaylistStatus#UNKNOWN} is returned instead.
	 * 
	 * @param context A {@link ContextWrapper} used to invoke {@link ContextWrapper#getSharedPreferences getSharedPreferences()}
	 * @return A {@link PlaylistStatus} enum constant indicating the current status of the {@link Radio86238_PlaylistManager}.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
				.getSharedPreferences(
						"com.mivorio.dev331365.app438304.Radio86238.PlaylistManager",
						Context.MODE_PRIVATE);
		// Only names stored by setStatus are expected; valueOf throws on any other string.
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio86238_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty name gives ERROR_SAVING. Otherwise it writes through a
	 * fresh store and reports SAVED with PLAYLIST_SAVED, or ERROR_SAVING with an ERROR broadcast
	 * if the write throws.
	 */
	private void savePlaylist(Playlist newPlaylist, String fileName) {
		if (newPlaylist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			// Setting SAVING before creating the store keeps onDestroy from cancelling it.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(newPlaylist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(
					"com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME",
					fileName);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	/**
	 * The field is updated first so the next broadcast reads it. commit is synchronous, so other
	 * components see the value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev331365.app438304.Radio86238.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("STATUS", newStatus.name());
				ed.commit();
			}
		}
	}

	/**
	 * Uses the status field as it stands, so callers set the failure status beforehand; null file
	 * names and ids are omitted.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(
		"com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
		"com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS",
		status.name());
		if (fileName != null) {
			intent.putExtra(
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME",
			fileName);
		}
		if (playlistId != null) {
			intent.putExtra(
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.PLAYLIST_ID",
			playlistId);
		}
		sendBroadcast(intent);
	}


	/**
	 * Uses the persisted status, which holds the last value any instance of this service stored.
	 */
	static boolean isExpanding(ContextWrapper callingContext) {
		return (getStatus(callingContext) == PlaylistStatus.EXPANDING);
	}


	/**
	 * Here and in isSaving, EXPANDING also makes the result true.
	 */
	static boolean isLoading(ContextWrapper callingContext) {
		PlaylistStatus status = getStatus(callingContext);
		return (status == PlaylistStatus.LOADING) ||
		(status == PlaylistStatus.EXPANDING);
	}


	static boolean isSaving(ContextWrapper callingContext) {
		PlaylistStatus status = getStatus(callingContext);
		return (status == PlaylistStatus.SAVING) ||
		(status == PlaylistStatus.EXPANDING);
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Leaves the store alone while the status is SAVING; otherwise a pending or running store
		// is marked cancelled, and likewise a busy builder is cancelled.
		if ((status != PlaylistStatus.SAVING) &&
				playlistStore != null &&
				(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = CancelState.CANCELLED;
		}
		if (expander != null &&
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.LOAD"
			.equals(action)) {
				//loading the playlist
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(
				"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME");
				// defaults to one day
				long maxAge = intent.getLongExtra(
				"com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS",
				DateUtils.DAY_IN_MILLIS);
				// An absent or empty name fails before a store exists, so the cancellation check
				// that follows is skipped.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist result = loadPlaylist(fileName, maxAge);
					// Evaluated once the load returns. The flag covers a CANCEL received mid-load,
					// and a cancelled builder from an earlier EXPAND counts too.
					if (cancelled ||
							(playlistStore != null && playlistStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (result != null) {
							if (result != null) {
								Intent loaded = new Intent();
								loaded.setAction(
								"com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loaded.addCategory(Intent.CATEGORY_DEFAULT);
								Radio86238_PlaylistManager.currentPlaylist = result;
								loaded.putExtra(
								"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME",
								fileName);
								sendBroadcast(loaded);
							}
						} else {
							// Sent for STALE, NOT_FOUND or ERROR_LOADING; the status extra tells
							// receivers which.
							Intent done = new Intent();
							done.setAction(
							"com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							done.addCategory(Intent.CATEGORY_DEFAULT);
							done.putExtra(
							"com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS",
							status.name());
							done.putExtra(
							"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME",
							fileName);
							sendBroadcast(done);
						}
					}
				}
			} else if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.EXPAND".equals(
					action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist oldPlaylist = Radio86238_PlaylistManager.currentPlaylist;
				if (oldPlaylist != null) {
					String playlistId = oldPlaylist.getId();
					// expanding the current playlist
					int resFiles = intent.getIntExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID",
					0);
					// All four resource ids default to 0 and are only resolved after the cancel
					// check.
					int resTitles = intent.getIntExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID",
					0);
					int resDescs = intent.getIntExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					0);
					int resTypes = intent.getIntExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					0);
					String fileName = intent.getStringExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME");
					// Because "".equals(null) is false, a null name still sets saveExpanded, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveExpanded = (!"".equals(fileName))
					&& intent.getBooleanExtra(
							"com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					false);

					Playlist newPlaylist = null;
					// Exits before a builder is made, so neither EXPANDED nor its broadcast
					// follows.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					} else if (oldPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field before build() so a cancel can interrupt it. It
							// reuses the old id, title and options and appends tracks from the
							// four arrays.
							expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getTitle());
							if (expander != null) {
								String[] entryUrls = res.getStringArray(resFiles);
								String[] titles = res.getStringArray(resTitles);
								String[] descriptions = res.getStringArray(resDescs);
								String[] trackTypes = res.getStringArray(resTypes);
								newPlaylist = expander.setOptions(oldPlaylist.getOptions())
								.addTracks(entryUrls, titles, descriptions, trackTypes)
								.build();
							}
						}
					}
					// A cancelled builder overrides any playlist it produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (newPlaylist != null) {
								Intent done = new Intent();
								done.setAction(
								"com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								done.addCategory(Intent.CATEGORY_DEFAULT);
								// Assigned before sending, so receivers see the expanded playlist
								// through getCurrentPlaylist.
								Radio86238_PlaylistManager.currentPlaylist = newPlaylist;
								done.putExtra(
								"com.mivorio.dev331365.app438304.PlaylistManager.extra.PLAYLIST_ID",
								newPlaylist.getId());
								sendBroadcast(done);
							}
							if (saveExpanded) {
								// Follows the EXPANDED broadcast and moves the status to SAVING,
								// then to SAVED or ERROR_SAVING.
								savePlaylist(newPlaylist, fileName);
							}
						} else { // newPlaylist == null
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else { // oldPlaylist == null
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.SAVE".equals(
					action)) {
				// saving the current playlist
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(
				"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME");
				savePlaylist(Radio86238_PlaylistManager.currentPlaylist, fileName);
			} else if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.CANCEL".equals(
					action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A CANCEL sets the flags here while the worker may still be busy. The intent is also
		// passed to super, and its onHandleIntent branch does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.CANCEL".equals(
					action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Called without a start id, so the service stops despite any queued intents, and
				// onDestroy runs.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
