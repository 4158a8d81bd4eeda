/*
 * Shows a radio playlist in a list and drives a bound AudioService by sending it play, pause,
 * stop, previous and next intents, mirroring the service's broadcasts in the title, elapsed time,
 * seek bar and buttons. The playlist is either built straight from resource arrays or, when
 * expandable, loaded or expanded by Radio86234_PlaylistManager, whose results reach the shared
 * playlist field through a receiver. onStart binds the service and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters them. The service receiver and
 * updatePlaybackDisplay act only while this playlist is the same as the service's. Context menu
 * items cover ringtones, sharing, caching and track info.
 */
package com.mivorio.dev331365.app438304;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio86234 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * This is a preferences key, not a bundle key: savePlaybackState stores the playlist's player
	 * state name under it in the activity's own preferences file.
	 */
	private static final String BUNDLE_PLAYER_STATE_KEY = "playerState";


	/**
	 * Package-visible name of the shared preferences file that holds the repeat mode and playlist
	 * mode choices, separate from the per-activity file used for the list position.
	 */
	static final String PREFS_NAME = "com.mivorio.dev331365.app438304.AudioActivity";
	private static final String PREFS_REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * Stores a PlaylistMode name; getPlaylistMode passes it to valueOf, so only enum names may be
	 * written here.
	 */
	private static final String PREFS_PLAYLIST_SOURCE_KEY = "PLAYLIST_MODE";

	/**
	 * Dialog ids for showDialog; for each id, onCreateDialog builds the dialog and onPrepareDialog
	 * fills it.
	 */
	private static final int DLG_MEDIA_STORAGE_REQUIRED = 0;
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_GETTING_TRACK_INFO = 3;

	/**
	 * Keys for the state written in onSaveInstanceState and read back in onCreate when the
	 * activity is recreated.
	 */
	private static final String BUNDLE_TRACK_INFO_DIALOG_ACTIVE = "ShowingTrackInfo";
	private static final String BUNDLE_TRACK_INFO_ITEM_KEY = "GettingTrackInfo";
	private static final String BUNDLE_TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String BUNDLE_TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String BUNDLE_TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String BUNDLE_TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String BUNDLE_TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String BUNDLE_TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String BUNDLE_TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
	private static final String BUNDLE_STATUS_TEXT_KEY = "StatusText";
	private static final String BUNDLE_START_PROGRESS_WHEN_READY_FLAG = "StartProgressWhenActionReady";
	private static final String BUNDLE_NEED_REFRESH_ACTION_FLAG = "NeedRefreshAction";
	private static final String BUNDLE_PLAYLIST_EXPANDABLE_FLAG = "PlaylistIsExpandable";

	/**
	 * Context menu group ids. Each item carries one of these as its group and the list position as
	 * its item id, and onContextItemSelected dispatches on the group.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY_FROM_BEGINNING = 14;
	private static final int MENU_GROUP_PLAY_FROM_RANDOM = 15;
	private static final int MENU_GROUP_PAUSE_HERE = 16;
	private static final int MENU_GROUP_STOP_HERE = 17;
	private static final int MENU_GROUP_RESTART = 18;
	private static final int MENU_GROUP_REMOVE_CACHED_COPY = 19;


	/**
	 * -1 means not resolved yet; onCreate resolves it once through ActionBarHelper, and the value
	 * is then reused for titles and theming.
	 */
	int themeStyle = -1;


	private PlayMode sourceType = PlayMode.STREAM;
	private Toast statusToast = null;

	/**
	 * serviceBound is cleared after unbinding in onStop; serviceBinding is set before each
	 * bindService so onStart does not start a second bind while one is pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Each flag gates both adding its context menu entry and acting on the chosen entry.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;


	/**
	 * Inflated in onCreateDialog for the track info dialog, and refilled from the trackInfo fields
	 * in onPrepareDialog each time the dialog is shown.
	 */
	private View trackInfoView;
	/**
	 * Item whose info is being fetched; it is kept in the saved state, restored in onCreate and
	 * cleared in onDestroy.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info task, kept so that onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	private CacheSyncTask loadTask;
	int trackInfoScrollY;
	boolean showingTrackInfo;

	/**
	 * needRefreshAction keeps the refresh menu item; progressRequested records a spinner request
	 * made before that item existed, which onCreateOptionsMenu then honours.
	 */
	private boolean needRefreshAction;
	private boolean progressRequested;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	private boolean playlistExpandable;

	private MenuItem refreshMenuItem;


	/**
	 * Values shown by the track info dialog; a null or empty value hides that field's heading,
	 * divider and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Added to every list position to get the playlist index; for example, offset 2 and position 3
	 * give index 5.
	 */
	private int listOffset;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable savedListState;

	/**
	 * Defers track info results and errors to a later pass of the main thread's message loop.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;

	private static ThemeHelper sThemeHelper = new ThemeHelper();

	private ServiceConnection audioConnection = new PlaybackConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * Cleared in onDestroy; the playback helpers test it for null before use.
	 */
	AudioService audioService;
	/**
	 * Shared with the receivers, which replace it when the playlist manager delivers a loaded or
	 * expanded playlist.
	 */
	Playlist playlist;
	AudioCacheService audioCacheService;
	AudioCacheStore audioCacheStore;

	private static boolean sAllowActions = true;
	/**
	 * Non-null only between registration in onStart and unregistration in onStop.
	 */
	private Radio86234$AudioServiceReceiver audioServiceReceiver;
	private Radio86234$SetRingtoneReceiver ringtoneReceiver;
	private Radio86234$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Last text passed to setTrackTitle; it is saved in the bundle so the title can be restored
	 * after recreation.
	 */
	String statusText;
	private ImageView backgroundImage;
	private ImageButton playButton, stopButton, pauseButton;
	boolean cacheServiceBound;
	boolean showTimeOnNextBlink = false;


	TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * startBlinking runs it on pause; stopBlinking stops it and makes the time view visible again.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable2(this));
	/**
	 * Posted 1000 ms ahead by updatePlaybackDisplay while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater2(this);
	SeekBar seekBar;

	/**
	 * When true, the next updateListAdapter may start track 0, and it then clears the flag.
	 */
	boolean restoringPlaylist;

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream and, for a ringtone, that the device has telephony; any
	 * failure shows a toast. Otherwise SetRingtoneService receives the item, the playlist folder
	 * and the type, and it reports back through SetRingtoneReceiver.
	 */
	private void setItemAsRingtone(int index, int ringtoneType) {
		String sdcardStatus = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(sdcardStatus)) {
			String message = getString(R.string.unable_to_set_no_external_storage,
											getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		if(playlist != null) {
			AudioItem item = null;
			if(playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if(item != null) {
				if(item.getTrackType().isLiveStream()) {
					String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}
				// Only the ringtone type needs telephony; notification and alarm sounds pass on
				// devices without it.
				if(!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types used here have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return name;
	}

	/**
	 * Asks the playlist manager to load Radio86234_playlist.json, passing maxAgeMillis as the
	 * maximum-age extra; the answer arrives later as a broadcast handled by the playlist receiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.action.LOAD", null,
									this, Radio86234_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86234_playlist.json");
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		View child;
		// The controls sit in a ViewStub that is inflated here with the radio layout; an inflated
		// id of -1 (View.NO_ID) leaves the inflated view's own id in place.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if(musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(0xffffffff);
			child = musicControls.inflate();
			if(child == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) child.findViewById(R.id.track_title);
				String colorString;
				if(trackTitle != null) {
					colorString = "#bebebe";
					// A colour that fails to parse is ignored, and the title keeps its default
					// colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor(colorString));
					} catch(IllegalArgumentException e) {
					}
				}
			}
		}
		// Buttons are looked up only when not yet cached; updatePlayPauseButtons uses the same
		// lazy lookup.
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}


		if(themeStyle == -1) {
			themeStyle = ActionBarHelper.resolveTheme((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, sThemeHelper.getOption(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);


		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if(backgroundImage != null) {
			BitmapLoader.loadResourceIntoView(backgroundImage, getResources(), R.drawable.radio86234_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if(backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}


		boolean fetchPending;
		// A saved state means recreation: the track info fields, title text and flags come back,
		// and fetchPending is true if an info item was pending or the info dialog was showing.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_TRACK_INFO_DIALOG_ACTIVE);
			pendingTrackItem = savedInstanceState.getParcelable(BUNDLE_TRACK_INFO_ITEM_KEY);
			fetchPending = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(BUNDLE_TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(BUNDLE_TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_TRACK_INFO_SCROLLY_KEY, 0);
			statusText = savedInstanceState.getString(BUNDLE_STATUS_TEXT_KEY);
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressRequested = savedInstanceState.getBoolean(BUNDLE_START_PROGRESS_WHEN_READY_FLAG);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_NEED_REFRESH_ACTION_FLAG);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_PLAYLIST_EXPANDABLE_FLAG);
		} else {
			fetchPending = false;
		}

		restoringPlaylist = false;
		// When the manager is not already loading, the playlist is either requested from the
		// manager (if expandable) or built at once from the resource arrays. A pending or showing
		// track info passes a max age of 0 instead of 24 * 3600 * 1000 = 86,400,000 ms.
		if(!Radio86234_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86234_track_types,
			R.array.Radio86234_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !fetchPending ? 24 * 3600 * 1000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
				.setName("Radio86234/radio_playlist_438304_331365_86234")
				.setResources(this, R.array.Radio86234_track_files, R.array.Radio86234_track_titles,
					R.array.Radio86234_track_descriptions, R.array.Radio86234_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				// A non-expandable playlist is complete at this point, so the list can be filled
				// immediately.
				updateListAdapter(listView);
			}
		} else {
			// A load is already running, for example across a rotation, so none is started. The
			// flags are recomputed only on a fresh start, and the spinner is requested if the
			// manager is expanding.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio86234_track_types,
				R.array.Radio86234_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio86234_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}


		// The volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ServiceBinder.start(this);
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if(display != null) {
			lastRotation = display.getRotation();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches by view id. Play, pause and stop need a service and send it intents. Previous and
	 * next go through the service while playback is active, and otherwise only move this
	 * playlist's selection and refresh the list. The shuffle and repeat boxes toggle or cycle the
	 * stored mode.
	 */
	@Override
	public void onClick(View view) {
		if(view == null) {
			return;
		}

		int viewId = view.getId();
		if(viewId == R.id.play) {
			if(audioService == null) {
				return;
			}
			// The service is given this playlist before play so that playback becomes active for
			// this screen; the track index falls back to 0 without a playlist.
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			int playerType = 3;
			intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", playerType);
			this.startService(intent);
		} else if(viewId == R.id.pause) {
			if(audioService == null) {
				return;
			}
			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			this.startService(intent);
		} else if(viewId == R.id.stop) {
			if(audioService == null) {
				return;
			}
			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			this.startService(intent);
		} else if(viewId == R.id.prev) {
			if(isPlaybackActive()) {
				Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
				this.startService(prevIntent);
			} else if(playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if(viewId == R.id.next) {
			if(isPlaybackActive()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				this.startService(nextIntent);
			} else if(playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if(viewId == R.id.indicator_shuffle_box) {
			if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if(viewId == R.id.indicator_repeat_box) {
			// The cycle reads the stored mode, defaulting to OFF: OFF goes to ONE_TRACK, ONE_TRACK
			// to ALL_TRACKS, and ALL_TRACKS back to OFF.
			RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
					.getString(PREFS_REPEAT_MODE_KEY, RepeatMode.OFF.name()));
			switch(repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	/**
	 * Resolves the mode from the shared preference first, then this playlist, then the service,
	 * and finally SEQUENTIAL. A stored string that is not a PlaylistMode name makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
				.getString(PREFS_PLAYLIST_SOURCE_KEY, null);
		PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if(playlistMode == null) {
			if(playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if(audioService!= null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Applies the mode to this playlist and to the service's playlist, which may be the same
	 * object, then stores it; a toast is shown only for a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String statusText) {
		if(playlist != null ) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if(currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(PREFS_PLAYLIST_SOURCE_KEY, playlistMode.name());
				// commit writes synchronously, so getPlaylistMode sees the new value right away.
				editor.commit();
			}
		}
		if(statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}



	/**
	 * The item id is the list position set in onCreateContextMenu, so listOffset is added to reach
	 * the playlist index; an id of -1 goes straight to the superclass. Known groups return true
	 * whether or not their action ran, while an unknown group returns the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int index = item.getItemId();
		if(index != -1) {
			index += listOffset;
			int groupId = item.getGroupId();
			switch(groupId) {
				case MENU_GROUP_RINGTONE:
					if(ringtoneAllowed) {
						setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_GROUP_NOTIFICATION_SOUND:
					if(notificationSoundAllowed) {
						setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_GROUP_ALARM_SOUND:
					if(alarmSoundAllowed) {
						setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_GROUP_SHARE:
					Intent intent = null;
					if(shareAllowed) {
						if(playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if(audioItem != null) {
								// The share text comes from buildNowPlayingText, with the action
								// bar title as fallback, and goes out as a plain-text ACTION_SEND.
								String message = buildNowPlayingText(audioItem);
								if(message.length() == 0) {
									message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
							} else {
								String errorMessage = getString(R.string.error_could_not_get_selected_item);
								Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
							}
						} else {
							String errorMessage = getString(R.string.error_no_playlist);
							Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
						}
						if(intent != null) {
							startActivity(intent);
						}
					}
					break;
				case MENU_GROUP_PLAY_FROM_BEGINNING:
					playTrack(index);
					break;
				case MENU_GROUP_PLAY_FROM_RANDOM:
					playTrack(index);
					break;
				case MENU_GROUP_STOP_HERE:
					// Stop-here and pause-here act only when the item is the current track of the
					// playlist the service is playing, and they turn auto play off first.
					if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.commitPlaylist();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case MENU_GROUP_PAUSE_HERE:
					if(audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.commitPlaylist();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case MENU_GROUP_RESTART:
					if(audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist());
						boolean dataChanged = false;
						// For the service's current track, the player is released and its saved
						// position reset to 0. For any other track only the cached position is
						// reset, and only when the cache service is bound. The list is refreshed
						// only if something changed.
						if(isCurrentTrack && playlist.isCurrentIndex(index)) {
							audioService.commitPlaylist();
							audioService.setAutoPlay(false);
							audioService.release();
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							dataChanged = true;
						}
						else {
							if(audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
								dataChanged = true;
							}
						}
						if(dataChanged) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD_AND_PLAY:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Only cacheable, non-live items are downloaded; the bound cache service
						// is used when available, otherwise the request goes out as a DOWNLOAD
						// intent. This case and the next differ only in the auto-play flag.
						if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null,
																getApplicationContext(),
																AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
								this.startService(cacheIntent);
							}
						}
					}
					break;
				case MENU_GROUP_DOWNLOAD:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if(audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null,
																getApplicationContext(),
																AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
								this.startService(cacheIntent);
							}
						}
					}
					break;
				case MENU_GROUP_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; there is no intent route here.
					if(playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case MENU_GROUP_REMOVE_CACHED_COPY:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							if(audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null,
																getApplicationContext(),
																AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
								this.startService(cacheIntent);
							}
						}
					}
					break;
				case MENU_GROUP_TRACK_INFO:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							boolean isStream = audioItem.getTrackType().isLiveStream();
							// The item is stored before the progress dialog is shown because
							// onPrepareDialog starts the fetch from pendingTrackItem.
							pendingTrackItem = audioItem;
							showDialog(DLG_GETTING_TRACK_INFO);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Each entry carries info.position rather than the playlist index because
	 * onContextItemSelected adds listOffset itself. No entries are added for an invalid index or a
	 * missing playlist, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;

		if(playlist == null || !playlist.isValidIndex(index)) {
			return;
		}

		AudioItem item = playlist.getItem(index);
		if(item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if(ringtoneAllowed && hasPhoneService()) {
			menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
		}

		if(notificationSoundAllowed) {
			menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
		}

		if(alarmSoundAllowed) {
			menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if(shareAllowed) {
			menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Builds each dialog by id. The track info layout is kept in trackInfoView so onPrepareDialog
	 * can fill it on every showing, and the info progress dialog is indeterminate.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		ProgressDialog progressDialog;
		switch (id) {
		case DLG_MEDIA_STORAGE_REQUIRED:
			dialog = DialogFactory.create(this);
			break;
		case DLG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this)
										.setTitle(R.string.track_info_dialog_title)
										.setView(trackInfoView)
										.setPositiveButton(android.R.string.ok, new ClearPendingOnClick(this))
								        .setOnCancelListener(new ClearPendingOnCancel(this));
			dialog = dlgBuilder.create();
			break;
		case DLG_GETTING_TRACK_INFO:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			CharSequence message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu, then the default menu. The share item is wired to a share provider
	 * only when that is enabled and is removed otherwise. The refresh item is kept only while
	 * needRefreshAction is set, and a spinner requested before the menu existed is shown now that
	 * refreshMenuItem is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if(shareProviderEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if(shareMenu != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareMenu.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");

				Intent shareIntent = createShareIntent();

				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressRequested) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task with interruption, drops the pending item and the service
	 * reference, and clears the background image's drawables so this activity no longer holds the
	 * bitmap.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * List rows map to playlist indices by adding listOffset; a negative result is not played.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int adjustedIndex = position + listOffset;
		if(adjustedIndex >= 0) {
			playTrack(adjustedIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items handled here return true; anything left unhandled goes to ActionBarHelper and then to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		switch(item.getItemId()) {
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.stop:
				if(audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The list position and player state are saved before expansion rebuilds the
				// playlist.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if(playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}

		if(!handled) {
			handled = ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the list position and player state at every pause, and ends the retained-configuration
	 * window opened by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * Stores the first visible row and its top offset in pixels in the activity's own preferences;
	 * for example, row 7 scrolled 12 px above the top is saved as 7 and -12, which
	 * updateListAdapter passes to setSelectionFromTop. The player state and current index are
	 * added when a playlist exists.
	 */
	private void savePlaybackState() {
		final ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString(BUNDLE_PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * For the track info dialog, fills each field from the trackInfo values and hides a field's
	 * heading, divider and text when its value is empty. For the progress dialog, starts the info
	 * task that matches the pending item: a stream task for live streams, an asset task for asset
	 * items and a file task otherwise, keeping it in trackInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(id == DLG_TRACK_INFO) {
			if(showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(textView != null) {
					String text = "";
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text = trackInfoTitle;
					}
					else {
						// A missing title still shows a placeholder, unlike the other fields,
						// which are hidden.
						text = getString(R.string.track_has_no_title);
					}
					textView.setText(text);
				}

				View view;
				TextView tv;

				view = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if(textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if(textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.year_heading);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(view  != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.description_heading);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if(tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// The scroll is posted so it runs after the dialog has been laid out.
							scrollView.post(new ScrollToLineRunnable(this, scrollView));
						}
					}
				}
				else {
					if(view != null) {
						view.setVisibility(View.GONE);
					}
					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == DLG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingTrackItem;
			if(item != null) {
				if(item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					MetadataCallback callback = new MetadataCallback(this, pendingTrackItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { pendingTrackItem.getUri() });
				} else {
					pendingTrackItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, pendingTrackItem);
					if(pendingTrackItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							AssetFileDescriptor fd = null;
							// Asset paths are relative to the playlist folder: folder audio and
							// URI a.mp3 open audio/a.mp3, while a null or empty folder uses the
							// URI alone.
							String filename = pendingTrackItem.getUri();
							final String audioFolder = playlist != null ? playlist.getFolder() : null;
							if(audioFolder != null && !"".equals(audioFolder)) {
								filename = audioFolder + "/" + filename;
							}
							fd = getAssets().openFd(filename);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							// When the asset cannot be opened no task runs; the pending state is
							// cleared and TrackInfoUpdater is posted for the item instead.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if(uiHandler != null) {
								uiHandler.post(new TrackInfoUpdater(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { pendingTrackItem.getUri() });
					}
				}
			} else {
				// Without a pending item no task starts, and TrackInfoErrorRunnable2 is posted.
				if(uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on restart: an EXPANDED status triggers a new
	 * expansion, a SAVED status triggers a load with a 24-hour (86,400,000 ms) max age, and any
	 * other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!playlistExpandable) {
			return;
		}
		ActivityTracker.onRestart();

		PlaylistStatus status = Radio86234_PlaylistManager.getStatus(this);
		if (status != PlaylistStatus.EXPANDED) {
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 3600 * 1000L);
			}
		} else {
			expandPlaylist();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The scroll state from onRestoreInstanceState is applied once and then dropped, so a later
	 * resume does not jump back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes every key that onCreate reads back. The info dialog's scroll offset is taken from the
	 * live view only while the dialog is showing, and the pending item is written only when one
	 * exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if(pendingTrackItem != null){
			outState.putParcelable(BUNDLE_TRACK_INFO_ITEM_KEY, pendingTrackItem);
		}
		outState.putBoolean(BUNDLE_TRACK_INFO_DIALOG_ACTIVE, showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(BUNDLE_TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
			}
		}
		outState.putString(BUNDLE_TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(BUNDLE_TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(BUNDLE_TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(BUNDLE_TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(BUNDLE_TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(BUNDLE_TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(BUNDLE_START_PROGRESS_WHEN_READY_FLAG, progressRequested);
		outState.putBoolean(BUNDLE_NEED_REFRESH_ACTION_FLAG, needRefreshAction);
		outState.putBoolean(BUNDLE_PLAYLIST_EXPANDABLE_FLAG, playlistExpandable);
		outState.putString(BUNDLE_STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the audio service once per start cycle and registers the three receivers, each guarded
	 * by a null check so none is registered twice; the display is then refreshed from whatever
	 * state the service already has.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.refresh(getSupportActionBar(), themeStyle);
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class);
			// Player type 3 matches the value the play button sends.
			serviceIntent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio86234$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio86234$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio86234$PlaylistManagerReceiver(this);
			if(playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, filter);
			}
		}

		updatePlaybackDisplay();
	}

	/**
	 * Mirrors onStart: it saves an expandable playlist unless a save is already running, cancels
	 * the cache sync task, unbinds and unregisters. The cached title and seek bar views are
	 * dropped so they are looked up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if(playlistExpandable && !Radio86234_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if(serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();
		ActivityTracker.onStop(this);
	}

	@Override 
	protected void onUserLeaveHint() {
		if(audioService != null){
		}
	}

	/**
	 * Shows pause only when isPlaying is true and this playlist is the service's, and shows play
	 * in every other case.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlaybackActive();

		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null) {
			if(showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Creates the adapter on first use and afterwards only swaps in the current playlist, then
	 * restores the scroll position saved by savePlaybackState. While restoringPlaylist is set,
	 * track 0 is started if the service is idle, or if it is stopped on a different playlist; the
	 * flag is then cleared.
	 */
	void updateListAdapter(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
													R.layout.audio_list_row_radio86234));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			int restoredIndex = 0;
			int restoredTop = 0;
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if(settings != null) {
				restoredIndex = settings.getInt("listIndex", restoredIndex);
				restoredTop = settings.getInt("listTop", restoredTop);
				getListView().setSelectionFromTop(restoredIndex, restoredTop);
			}

			if(restoringPlaylist && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
				if(audioService.isIdle()) {
					playTrack(0);
				} else {
					if(audioService.isStopped()) {
						if(!isCurrentPlaylist) {
							playTrack(0);
						}
					}
				}
				restoringPlaylist = false;
			}
		}

	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE means none.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Selects the index in the playlist. Then, if the adapter has an item there and the service
	 * exists, it hands the playlist to the service and starts playback at that index. Without a
	 * binding, the same intent is used to bind; with one, the display is refreshed.
	 */
	void playTrack(int index) {
		if(playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.commitPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Clearing the cached view makes updatePlaybackDisplay rewrite the title, since it
			// sets the title only while that reference is null.
			trackTitleView = null;
			if(!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackDisplay();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected in it.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			// When the service has no playlist yet, the new one is set and committed with no index
			// or state carried over.
			if(oldPlaylist != null) {
				Playlist.isShared();
				// When the service's playlist is not this activity's playlist but matches the new
				// one, the service's current track is carried over. The old index is kept if it
				// still points at the service's current item; otherwise the item is searched for
				// in the new playlist, first as an item and then by URI.
				if(!oldPlaylist.isIdenticalTo(playlist)) {
					if(!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int trackIndex = oldPlaylist.getCurrentIndex();
					if(trackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if(trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's selection
					// untouched.
					if(newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The player state is copied whenever the service had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.commitPlaylist();
		}
	}

	/**
	 * Does nothing without a service or when the service plays another playlist. With a current
	 * track it shows the service position, or 0:00 when that is -1, and schedules positionUpdater
	 * one second later while playing; the buttons follow the service's playing flag.
	 */
	final void updatePlaybackDisplay() {
		if(audioService == null) {
			return;
		}
		if(isPlaybackActive()) {
			if(audioService.hasCurrentTrack()) {
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int duration = audioService.getPosition();
				if(duration != -1) {
					setElapsedTime(TimeFormatter.format(duration));
				} else {
					setElapsedTime("0:00");
				}
				if(audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setElapsedTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * statusText is updated even when the title view is missing, so the text is still saved for
	 * recreation.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if(trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final boolean isPlaybackActive() {
		return audioService != null && playlist != null &&
				playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * The time view is looked up lazily and kept in currentTimeView, which other methods also test
	 * for null.
	 */
	void setElapsedTime(String timeElapsed) {
		if(currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(timeElapsed);
		}
	}

	void stopBlinking() {
		if(progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if(progressUpdater != null) {
			progressUpdater.start();
		}
	}

	/**
	 * Puts the seek bar back to 0 and the time to 0:00, looking up the seek bar first if needed.
	 */
	void resetProgress() {
		if(seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setElapsedTime("0:00");
	}

	/**
	 * The playlist is not in the intent; it is handed over through
	 * Radio86234_PlaylistManager.setCurrentPlaylist before the SAVE intent starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.action.SAVE", null,
									this, Radio86234_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86234_playlist.json");
		Radio86234_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Builds a named playlist without resources as the manager's current playlist and sends the
	 * resource array ids for files, titles, descriptions and track types, asking for a save after
	 * expanding. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides
	 * it. If building fails, a toast appears and the list is refreshed instead.
	 */
	final void expandPlaylist() {
		Intent  intent = new Intent("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86234_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Radio86234/radio_playlist_438304_331365_86234")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName()).build();
		if(newPlaylist != null) {
			Radio86234_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86234_track_files);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86234_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86234_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86234_track_types);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86234_playlist.json");
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * With the refresh item present, the spinner replaces its view; before the options menu
	 * exists, the request is remembered in progressRequested and onCreateOptionsMenu shows it.
	 */
	void showProgressIndicator() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	/**
	 * Also withdraws a request that was remembered before the menu existed.
	 */
	final void hideProgressIndicator() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}

	/**
	 * Applies the mode to the service and this playlist, stores it under the repeat key read by
	 * the repeat box, and shows a toast only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString(PREFS_REPEAT_MODE_KEY, repeatMode.name());
				editor.commit();
			}
		}
		if(statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the last one instead of queueing
	 * another toast.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)", with the
	 * uri appended for a video. Without a title the uri alone is used. The result is
	 * always wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String result = null;
		String nowPlayingText;
		String album, artist, year;
		boolean hasArtist, hasAlbum, hasYear;

		if(audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			if(nowPlayingText != null && nowPlayingText.length() > 0) {
				album = audioItem.getAlbum();
				artist = audioItem.getArtist();
				// The year slot is filled from the item's genre.
				year = audioItem.getGenre();

				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;

				if(hasAlbum  || hasArtist || hasYear) {
					nowPlayingText += " (";
					// Parts follow the order album, artist, year, separated by commas; for
					// example, album B and year 1999 without an artist give (B, 1999).
					if(hasAlbum) {
						nowPlayingText += album;
						if(hasArtist) {
							nowPlayingText += (", " + artist);
						}
						if(hasYear) {
							nowPlayingText += (", " + year);
						}
					} else {
						if(hasArtist) {
							nowPlayingText += artist;
							if(hasYear) {
								nowPlayingText += (", " + year);
							}
						} else {
							if(hasYear) {
								nowPlayingText += year;
							}
						}
					}
					nowPlayingText += ")";
				}
				if(audioItem.isVideo()) {
					if(nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			} else {
				// Without a title the URI is used, or an empty string when the URI is null or
				// empty.
				nowPlayingText = audioItem.getUri();
				if(nowPlayingText != null && nowPlayingText.length() > 0) {
					nowPlayingText = audioItem.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			nowPlayingText = "";
		}
		result = getString(R.string.listening_to, nowPlayingText);
		return result;
	}

	/**
	 * Prefers the service's now-playing text, skipped when empty or equal to no_track, with a
	 * video's URI appended. Without a current service track it uses buildNowPlayingText on this
	 * playlist's current item. An empty result falls back to listening_to with the action bar
	 * title from ActionBarHelper.
	 */
	private Intent createShareIntent() {
		String shareMessage = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareMessage = getString(R.string.listening_to, nowPlaying);
			}
			// Append the track URI when the item asks for it.
			AudioItem audioItem = audioService.getCurrentItem();
			if(audioItem != null && audioItem.isVideo()) {
				if(shareMessage.length() > 0) {
					shareMessage += " ";
				}
				shareMessage += audioItem.getUri();
			}
		} else {
			if(playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				shareMessage = buildNowPlayingText(audioItem);
			}
		}
		if(shareMessage.length() == 0) {
			shareMessage = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
		return intent;
	}
}
