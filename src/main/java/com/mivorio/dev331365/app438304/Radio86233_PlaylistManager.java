/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: loading a
 * stored playlist with an age check, expanding the current playlist with tracks from string array
 * resources, and saving it. Each step records a PlaylistStatus both in a field and in a private
 * preferences file, so other components can poll it through the static getStatus helpers. Results
 * go out as broadcasts carrying EXTRA_FILENAME, EXTRA_PLAYLIST_ID or EXTRA_STATUS. The loaded or
 * expanded playlist sits in a static field that later EXPAND and SAVE intents work on, so LOAD or
 * setCurrentPlaylist must come first. A CANCEL intent is acted on in onStartCommand, before it is
 * queued.
 */
package com.mivorio.dev331365.app438304;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio86233_PlaylistManager extends IntentService {
	public static final String ACTION_CANCEL =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.action.SAVE";
	public static final String BROADCAST_ERROR =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Extra keys leave out the Radio86233 part found in the action and broadcast names, so they
	 * are the same strings as the extras of Radio86234_PlaylistManager.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * This preferences file holds only the status under PREF_STATUS. Its name differs from
	 * Radio86234_PlaylistManager's, so the two managers keep separate statuses.
	 */
	public static final String PREF_FILENAME = "com.mivorio.dev331365.app438304.Radio86233.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";

	/**
	 * Static, so the playlist outlives this service instance, which ends once its queue drains.
	 * EXPAND and SAVE read it; LOAD and EXPAND replace it.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStore   store;
	private volatile PlaylistBuilder expander;
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * It is only ever set to true, so once set, every later LOAD or EXPAND handled by this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Mirror of the last value written by setStatus. broadcastError and the not-loaded broadcast
	 * read it, and onDestroy checks it so a save is not cancelled.
	 */
	private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;

	public Radio86233_PlaylistManager() {
		super("Radio86233_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when it loaded, was not cancelled and is fresh enough;
	 * otherwise it returns null and leaves the reason in status. Example: with maxAgeMillis
	 * 86400000 and a store saved 90000000 ms ago, the result is STALE. A maxAgeMillis of 0 or less
	 * turns the age check off, and a timestamp in the future gives a negative age, which also
	 * counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		store = new PlaylistStore();
		if (store != null) {
			try {
				// now is taken before load, so time spent loading is not counted in the age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// A store that was cancelled without failing sets no status here; onHandleIntent
				// sees the cancel through store.isCancelled and reports it.
				if (!store.isCancelled() && !store.hasFailed()) {
					long age = now - store.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException catch, because FileNotFoundException
				// is a subclass of IOException. That order yields NOT_FOUND instead of
				// ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the preferences rather than the field, so callers outside this service instance still
	 * see the last step after it was destroyed. The result is UNKNOWN if nothing was ever written.
	 * A stored name that is not a PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = context.getSharedPreferences(PREF_FILENAME, ContextWrapper.MODE_PRIVATE);
		if (sp != null && sp.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())); 
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Null or empty input is reported as ERROR_SAVING, with the filename attached only when it
		// is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// The ACTION_SAVE branch has already set this status. Setting it here covers the save that
		// follows an expansion, and it keeps onDestroy from cancelling the store.
		setStatus(PlaylistStatus.SAVING);

		// Replacing the field means a later CANCEL or onDestroy acts on this save store, not on
		// the one used for loading.
		store = new PlaylistStore(playlist);
		if (store == null) {
			return;
		}

		try {
			store.save(this, filename);

			setStatus(PlaylistStatus.SAVED);
			
			Intent savedIntent = new Intent();
			savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(savedIntent);
			
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Uses commit, which writes synchronously, so a getStatus call made right after this returns
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences sp = getSharedPreferences(PREF_FILENAME, ContextWrapper.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * EXPAND failures pass a null filename, and LOAD and SAVE failures pass a null playlistId, so
	 * receivers must tolerate either extra being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as both loading and saving, so isLoading and isSaving are both true while
	 * an expansion runs.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus loadStatus = getStatus(context);
		return loadStatus == PlaylistStatus.LOADING || loadStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus saveStatus = getStatus(context);
		return  saveStatus == PlaylistStatus.SAVING || saveStatus == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread after stopSelf from a CANCEL or once the queue is empty. A store is
	 * left alone while the status is SAVING, so an ongoing save can finish.
	 */
	@Override
	public void onDestroy() {
		// Cancel any store work still in progress unless a save is under way
		if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
			store.state = CancelState.CANCELLED;
		}
		// Cancel the expander if it is still working
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The LOAD, EXPAND and SAVE branches each end by broadcasting either a success intent or
	 * BROADCAST_ERROR / BROADCAST_PLAYLIST_NOT_LOADED; CANCEL does nothing here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the maximum age is one day; a value of 0 or less disables the
				// staleness check in loadPlaylist.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
				// This check runs after loading, so a CANCEL that arrives mid-load discards even a
				// complete result. The expander check also catches a builder cancelled during an
				// earlier EXPAND in this instance.
				if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {
					// Send intent
					if (playlist != null) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced before the broadcast goes out, so
						// receivers can fetch it with getCurrentPlaylist.
						currentPlaylist = playlist;
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(loadedIntent);
					}
				} else {
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Receivers learn the reason here, such as STALE, NOT_FOUND or ERROR_LOADING.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notLoadedIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Copied to a local so the expansion works on one playlist even if
				// setCurrentPlaylist changes the static field meanwhile.
				final Playlist theCurrentPlaylist = currentPlaylist;
				if (theCurrentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistIdExpandedFor = theCurrentPlaylist.getId();

				// All four resource-id extras must be supplied. The default 0 is not a valid
				// resource id, so getStringArray would throw Resources.NotFoundException.
				final int filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID,        0);
				final int titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID,       0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,  0);
				final String filename       = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename does not: savePlaylist then
				// refuses it as ERROR_SAVING after the expansion has already been broadcast.
				final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expanded = null;
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, theCurrentPlaylist.getId());
					return;
				} else if (theCurrentPlaylist != null) {
					// Track data comes from the string array resources named in the intent
					Resources resources = getResources();
					if (resources != null) {
						expander = new PlaylistBuilder(theCurrentPlaylist.getId(), theCurrentPlaylist.getTitle());
						if (expander != null) {
							final String[] files        = resources.getStringArray(filesResId);
							final String[] titles       = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes   = resources.getStringArray(trackTypesResId);
							// The builder takes its id, title and options from the current
							// playlist; only the tracks come from the four resource arrays.
							expanded = expander
									.setOptions(theCurrentPlaylist.getOptions())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}

				// Don't broadcast the expanded playlist if the expansion was cancelled
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistIdExpandedFor);
				} else if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Send intent
					if (expanded != null) {
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field holds the expanded playlist before the broadcast and
						// before any save, so a later SAVE intent stores the expanded version.
						currentPlaylist = expanded;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
						sendBroadcast(expandedIntent);
					}
					// The save runs on this same worker thread, so the status goes EXPANDED,
					// SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expanded, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistIdExpandedFor);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever the static field holds at this moment; if no LOAD or EXPAND has
				// run, that is null and the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Handled on the main thread rather than in onHandleIntent, because queued intents run
			// one after another and a cancel queued behind a long load would arrive too late.
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (store != null) {
					store.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// After stopSelf, onDestroy cancels any store or builder still marked running or
				// pending.
				stopSelf();
			}
		}
		
		// The CANCEL intent is still handed on and queued, and onHandleIntent ignores it there.
		return super.onStartCommand(intent, flags, startId);
	}
}
