/*
 * Shows a radio playlist as a list screen and drives a bound AudioService from it. onCreate either
 * asks Radio86238_PlaylistManager to load a saved playlist, when the track resources are
 * expandable, or builds one from resource arrays; the manager's answers return through
 * Radio86238$PlaylistManagerReceiver. onStart binds the player service and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so service broadcasts reach the UI
 * only between those calls. The activity's playlist and the service's are kept in step through
 * setPlaylist and commitPlaylist, and isPlayingThisPlaylist gates the playback UI. Track info is
 * fetched by a background task behind a progress dialog and shown in a second dialog.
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

public class Radio86238 extends SherlockListActivity implements android.view.View.OnClickListener {
	
	/**
	 * Dialog IDs
	 */
	private static final int DIALOG_SD_CARD_UNAVAILABLE= 0;
	/**
	 * Dialog IDs are passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO= 2;
	private static final int DIALOG_GETTING_TRACK_INFO= 3;
	
	/**
	 * Context menu feature flags.
	 */
	private boolean ringtoneEnabled= false;
	private boolean notificationSoundEnabled= false;
	private boolean alarmSoundEnabled= false;
	private boolean shareEnabled= true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share intent
	 * to it.
	 */
	private boolean shareActionVisible= false;
	
	/**
	 * Overwritten in onStart from PodcastPreferences each time the activity starts.
	 */
	private PlayMode playMode = PlayMode.STREAM;
	private static ThemeHelper themeHelper= new ThemeHelper();
	private static boolean useDefault= true;
	/**
	 * -1 means not yet resolved; onCreate resolves it once, and it is also passed to
	 * ActionBarHelper.getTitle for the fallback share text.
	 */
	int ringtoneLabelTheme = -1;
	
	/**
	 * Track info related values.
	 */
	boolean showingTrackInfo;
	/**
	 * Saved from the info dialog's scroll view in onSaveInstanceState and read back in onCreate,
	 * defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched. When it is non-null, onSaveInstanceState stores it as
	 * GettingTrackInfo and onCreate treats track info as being restored.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Cancelled and cleared in onDestroy so a running fetch doesn't report to a destroyed
	 * activity.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * SeekBar and playback controls related values.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * Started while playback is paused so the elapsed time blinks; stopProgressBlink stops it and
	 * leaves the time visible.
	 */
	ProgressTicker progressTicker= new ProgressTicker(new RadioBlinkRunnable(this));
	/**
	 * Posted one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable progressRunnable= new RadioProgressRunnable(this);
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	private View trackInfoView;
	private Toast toast= null;
	
	/**
	 * Null until a connection assigns it and again after onDestroy, so every caller checks it or
	 * goes through isPlayingThisPlaylist first.
	 */
	AudioService audioService;
	boolean serviceBound= false;
	/**
	 * onStart binds only when both serviceBound and serviceBinding are false, and onStop clears
	 * both after unbinding, so a bind already in flight is not repeated.
	 */
	private boolean serviceBinding= false;
	private Radio86238$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Keeps the refresh item in the options menu; it is set from playlistExpandable and survives
	 * recreation through the saved state.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Records a request to show the refresh spinner made before the menu item existed;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressPending;
	private MenuItem refreshMenuItem;
	/**
	 * List scroll state saved by the framework, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected.
	 */
	private int listOffset;
	private ServiceConnection playerConnection= new RadioPlayerConnection(this);
	private ServiceConnection cacheConnection= new RadioCacheConnection(this);
	AudioCacheService audioCacheService;
	AudioCacheStore audioCacheStore;
	private RadioAltCacheSyncTask cacheSyncTask;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no_track string, and it
	 * is saved as StatusText.
	 */
	String statusText;
	private ImageView backgroundImage;
	private Radio86238$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;
	private Radio86238$PlaylistManagerReceiver playlistManagerReceiver;
	Playlist playlist;
	private final Handler handler= new Handler();
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation= -1;
	/**
	 * When true, the next updateListAdapter with a bound service may start track 0 and then clears
	 * the flag; onCreate resets it to false.
	 */
	boolean skipNextSync;
	boolean serviceFlag;
	boolean expandRequested= false;
	
	/**
	 * Static wrappers like this one let the receiver classes reach the activity's private instance
	 * methods and fields.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}
	
	static void refreshList(Radio86238 activity, ListView listView) {
		activity.updateListAdapter(listView);
	}
	
	static boolean isPlaybackRefreshEnabled() {
		return false;
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * service's path for that URI exists. An empty URI returns false without asking the cache
	 * service.
	 */
	static boolean isCachedFile(Radio86238 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * With no service playlist, the given playlist is simply installed. When the service's
	 * playlist is identical to the activity's, only the player state is copied before reinstalling
	 * it. When it differs but holds the same tracks (isSameAs), the current track is carried over
	 * first. When it holds different tracks, the method returns without touching the service. The
	 * identity check reads activity.playlist, and the receivers pass that same field as the
	 * parameter.
	 */
	static void syncServicePlaylist(Radio86238 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist= activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.isShared();
				if (!servicePlaylist.isIdenticalTo(activity.playlist)) {
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					// Example: the service's index 3 holds item X and getCurrentItem returns X, so
					// 3 is kept. If the index is -1 or points elsewhere, the item is looked up by
					// value, then by URI.
					int currentIndex= servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						// The service's index doesn't point at its current track, so look the track up.
						AudioItem audioItem= activity.audioService.getCurrentItem();
						if (audioItem != null) {
							currentIndex= playlist.indexOf(audioItem);
							if (currentIndex == -1) {
								currentIndex= playlist.indexOfUri(audioItem.getUri());
							}
						} else {
							currentIndex= -1;
						}
					}
					// Only an index the playlist accepts is applied; otherwise the playlist's
					// current index is left as it was.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// Copies the service's player state onto the playlist before it is handed back to
				// the service.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.commitPlaylist();
		}
	}
	
	static void showPlayingButtons(Radio86238 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}
	
	static boolean isPositionUpdateEnabled() {
		return true;
	}
	
	static boolean isNowPlayingTextEnabled() {
		return true;
	}
	
	static AudioItem clearTrackInfoItem(Radio86238 activity) {
		activity.trackInfoItem= null;
		return null;
	}
	
	static boolean isCacheTrackingEnabled() {
		return false;
	}
	
	static int resetTrackInfoScrollY(Radio86238 activity) {
		activity.trackInfoScrollY= 0;
		return 0;
	}
	
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
	static TrackInfoTask clearTrackInfoTask(Radio86238 activity) {
		activity.trackInfoTask= null;
		return null;
	}
	
	static void showTrackTitle(Radio86238 activity, String text) {
		activity.setTrackTitle(text);
	}
	
	static void showElapsedTime(Radio86238 activity, String text) {
		activity.setElapsedTimeText(text);
	}
	
	/**
	 * Does nothing until the time view has been looked up; stopping forces the time visible so it
	 * isn't left hidden mid-blink.
	 */
	static void stopProgressBlink(Radio86238 activity) {
		if (activity.progressTicker != null && activity.timeCurrentView != null) {
			activity.progressTicker.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The seek bar is looked up again here because onStop clears the cached reference.
	 */
	static void resetSeekBar(Radio86238 activity) {
		if (activity.seekBar == null) {
			activity.seekBar= (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setElapsedTimeText("0:00");
	}
	
	static void startProgressBlink(Radio86238 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}
	
	static void playFirstTrack(Radio86238 activity) {
		activity.playTrackAt(0);
	}
	
	static boolean clearSkipNextSync(Radio86238 activity) {
		activity.skipNextSync= false;
		return false;
	}
	
	static AudioCacheStore clearAudioCacheStore(Radio86238 activity) {
		activity.audioCacheStore= null;
		return null;
	}
	
	/**
	 * Builds the share text for one item. The title comes first, followed by artist, album and
	 * year in parentheses, joined by ", ", and the year value is read from getGenre. For a video
	 * the URI is appended after a space, and with no title the URI alone is used. Example: title
	 * "Song", artist "", album "LP", genre "2001" gives "Song (LP, 2001)". The result is always
	 * passed through the listening_to format, including for a null item.
	 */
	private String describeTrack(AudioItem audioItem) {
		String describedTrack= "";
		if (audioItem != null) {
			describedTrack= audioItem.getTitle();
			if (describedTrack != null && describedTrack.length() > 0) {
				String artist= audioItem.getArtist();
				String album= audioItem.getAlbum();
				String year= audioItem.getGenre();
				boolean hasArtist= artist != null && artist.length() > 0;
				boolean hasAlbum= album != null && album.length() > 0;
				boolean hasYear= year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					describedTrack= describedTrack + " (";
					if (hasArtist) {
						describedTrack= describedTrack + artist;
						if (hasAlbum) {
							describedTrack= describedTrack + ", " + album;
						}
						if (hasYear) {
							describedTrack= describedTrack + ", " + year;
						}
					} else if (hasAlbum) {
						describedTrack= describedTrack + album;
						if (hasYear) {
							describedTrack= describedTrack + ", " + year;
						}
					} else if (hasYear) {
						describedTrack= describedTrack + year;
					}
					describedTrack= describedTrack + ")";
				}
				if (audioItem.isVideo()) {
					if (describedTrack.length() > 0) {
						describedTrack= describedTrack + " ";
					}
					describedTrack= describedTrack + audioItem.getUri();
				}
			} else {
				String uri= audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					describedTrack= audioItem.getUri();
				} else {
					describedTrack= "";
				}
			}
		}
		
		describedTrack= getString(R.string.listening_to, describedTrack);
		return describedTrack;
	}
	
	/**
	 * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
	 * and a phone present for TYPE_RINGTONE. Each failure shows a toast. On success
	 * SetRingtoneService is started with the item, the playlist folder and the type, and its
	 * result broadcasts reach Radio86238$SetRingtoneReceiver. r_type must be one of the three
	 * RingtoneManager types, because getRingtoneTypeName throws for others on the messages that
	 * name the type.
	 */
	private void setAsRingtoneOrSound(int index, int r_type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem selectedItem= null;
				if (playlist.isValidIndex(index)) {
					selectedItem= playlist.getItem(index);
				}
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						//
						// Tell user to choose a different track.
						// Can't set live stream as ringtone.
						//
						String message= getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(r_type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && r_type == RingtoneManager.TYPE_RINGTONE) {
						//
						// Tell user it can't be set as ringtone on a device without a phone.
						//
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent= new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", r_type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();					
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String mesg= getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(r_type));
			Toast.makeText(this, mesg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * maxAge is in milliseconds and travels as MAX_AGE_MILLISECS. The manager's broadcasts come
	 * back to Radio86238$PlaylistManagerReceiver, which expands the playlist on
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent= new Intent("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.LOAD", null,
					this, Radio86238_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86238_playlist.json");
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time and afterwards only swaps in the current playlist, so the
	 * list keeps its adapter. It then restores the scroll position that savePlaybackState wrote to
	 * the activity's private preferences, defaulting to the top.
	 */
	private void updateListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter= new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86238);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter= (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs= getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex= prefs.getInt("listIndex", 0);
				int listTop= prefs.getInt("listTop", 0);
				ListView listView= getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
			
			// Example: skipNextSync is set and the service is idle, or stopped on another
			// playlist, so track 0 starts. If the service is stopped on this playlist, nothing
			// plays. The flag is cleared in both cases.
			if (skipNextSync && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist= playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isPlayingThisPlaylist)) {
					// Start from the first track when the service asks for playback on entry.
					playTrackAt(0);
				}
				skipNextSync= false;
			}
		}
	}
	
	/**
	 * Applies the mode to both the activity's playlist and the service's copy, then persists it as
	 * PLAYLIST_MODE in the shared preferences file that getPlaylistMode reads. Menu callers pass
	 * null, which skips the toast.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String mesg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist= null;
		if (audioService != null) {
			audioServicePlaylist= audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs= getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor= prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (mesg != null && mesg.length() > 0) {
			showToast(mesg);
		}
	}
	
	/**
	 * Sets the mode on the service and the playlist, then persists it as REPEAT_MODE, which the
	 * repeat toggle in onClick reads to pick the next mode.
	 */
	private void applyRepeatMode(RepeatMode mode, String mesg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs= getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor= prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (mesg != null && mesg.length() > 0) {
			showToast(mesg);
		}
	}
	
	/**
	 * Reuses a single Toast, changing its text on each call; null or empty messages are ignored.
	 */
	private void showToast(final String mesg) {
		if (mesg != null && mesg.length() > 0) {
			if (toast == null) {
				toast= Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(mesg);
				toast.show();
			}
		}
	}
	
	/**
	 * Pause is shown only when isPlaying is true and the service holds this playlist; otherwise
	 * play is shown. Example: the service is playing another playlist, so the play button stays
	 * visible. Buttons are looked up lazily because this can run before onCreate caches them.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingAndThisPlaylist= (isPlaying && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton= (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingAndThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton= (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingAndThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Marks the index current, pushes the playlist to the service and sends its play action with
	 * TRACK_INDEX. If the service isn't bound yet, it binds with the same intent; otherwise it
	 * refreshes the UI straight away. Nothing happens when the adapter has no item at that index
	 * or no service is bound.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// getListAdapter must already be set, which holds for the list-click and context-menu
		// callers once updateListAdapter has run.
		AudioItem audioItem= (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				audioService.setAutoPlay(false);
				Intent intent= new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updatePlaybackUi fetch the now-playing text
				// again, since it only sets the title when this view is null.
				trackTitleView= null;
				if (!serviceBound) {
					serviceBinding= true;
					int flags= Context.BIND_AUTO_CREATE;
					bindService(intent, playerConnection, flags);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Looks the view up lazily and silently skips the update when the layout has no time view.
	 */
	private void setElapsedTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView= (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String type_name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			type_name= getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			type_name= getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			type_name= getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return type_name;
	}
	
	/**
	 * statusText is updated even when the view is missing, so saved state and the receivers still
	 * see the latest title.
	 */
	private void setTrackTitle(String text) {
		statusText= text;
		if (trackTitleView == null) {
			trackTitleView= (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds an empty prototype playlist and puts it in the manager's static current-playlist
	 * slot. It then starts the EXPAND action with the four track resource arrays, asking for a
	 * save afterwards, and shows the spinner. The receiver hides the spinner on PLAYLIST_EXPANDED
	 * or ERROR_EXPANDING. A null prototype only shows a toast and rebinds the list.
	 */
	final void expandPlaylist() {
		Intent intent= new Intent("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio86238_PlaylistManager.class);
		
        Playlist prototype= new PlaylistBuilder(this)
		  .setName("Radio86238/radio_playlist_438304_331365_86238")
		  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
		  .setPlaylistMode(getPlaylistMode())
		  .setRepeatMode(RepeatMode.OFF)
		  .setOwner(getClass().getName())
		  .build();
		if (prototype != null) {
			Radio86238_PlaylistManager.setCurrentPlaylist(prototype);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86238_track_files);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86238_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86238_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86238_track_types);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86238_playlist.json");
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * A saved PLAYLIST_MODE takes precedence, then the activity's playlist, then the service, then
	 * SEQUENTIAL. valueOf throws IllegalArgumentException if the stored text is not a PlaylistMode
	 * name.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode= getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null);
		PlaylistMode mode= savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode= playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode= audioService.getPlaylistMode();
			} else {
				mode= PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel top, which updateListAdapter passes to
	 * setSelectionFromTop, and with a playlist also its player state and current index. These go
	 * to getPreferences, the activity's own file, which is separate from the shared file holding
	 * the modes.
	 */
	private void savePlaybackState() {
		// Save current scroll position in list.
		ListView listView= getListView();
		int firstVisiblePosition= listView.getFirstVisiblePosition();
		int offset= 0;
		View view= listView.getChildAt(0);
		if (view != null) {
			offset= view.getTop();
		}
		SharedPreferences prefs= getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor= prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", offset);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * False whenever the service or the playlist is missing, so callers can use it as their null
	 * check before touching audioService.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
	}
	
	/**
	 * A missing TelephonyManager counts as a phone being available; only PHONE_TYPE_NONE reports
	 * none.
	 */
	private boolean isPhoneAvailable() {
		boolean available= false;
		TelephonyManager telephonyManager= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			available= true;
		}
		return available;
	}
	
	/**
	 * Text priority: the service's now-playing text unless it is empty or no_track, with a video's
	 * URI appended. Next comes the playlist's current item through describeTrack, and finally the
	 * action bar title in the listening_to format. Example: the service has a track whose text
	 * equals no_track and which is not a video, so the text stays empty and the title fallback is
	 * used.
	 */
	private Intent createShareIntent() {
		String trackTitle= "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTerm= audioService.getNowPlayingText();
			if (trackTerm != null && trackTerm.length() > 0 && !trackTerm.equals(getString(R.string.no_track))) {
				trackTitle= getString(R.string.listening_to, trackTerm);
			}
			AudioItem audioItem= audioService.getCurrentItem();
			if (audioItem != null && audioItem.isVideo()) {
				if (trackTitle.length() > 0) {
					trackTitle= trackTitle + " ";
				}
				trackTitle= trackTitle + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle= describeTrack(playlist.getCurrentItem());
		}
		if (trackTitle.length() == 0) {
			trackTitle= getString(R.string.listening_to, ActionBarHelper.getTitle(this, ringtoneLabelTheme));
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return sendIntent;
	}
	
	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is only remembered in
	 * progressPending.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending= false;
		} else {
			progressPending= true;
		}
	}
	
	/**
	 * Clears any pending request too, so a later menu rebuild won't show the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending= false;
	}
	
	/**
	 * Does nothing unless the service holds this playlist. A position of -1 shows "0:00", and
	 * while playing the progress runnable is posted one second ahead. The title is written only
	 * when the title view isn't cached yet.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int pos= audioService.getPosition();
				if (pos != -1) {
					setElapsedTimeText(TimeFormatter.format(pos));
				} else {
					setElapsedTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressRunnable, 1000);
				}
			} else {
				setElapsedTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());	
		}
	}
	
	/**
	 * The playlist reaches the manager through its static current-playlist slot, not the intent,
	 * so it is set just before the service is started.
	 */
	final void savePlaylist() {
		Intent intent= new Intent("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.action.SAVE", null,
				this, Radio86238_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86238_playlist.json");
		Radio86238_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	 * Play pushes the playlist first and starts at its current index, or at 0 when there is no
	 * playlist. Prev and next go to the service only when it holds this playlist; otherwise they
	 * just move the playlist's current index and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id= view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					
					Intent intent= new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex= 0;
					if (playlist != null) {
						trackIndex= playlist.getCurrentIndex();
					}
					
					intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter= (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter= (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled, so the toggle turns it back
				// to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The saved mode picks the next one: OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
				RepeatMode repeatMode= RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The item id carries the list position and listOffset is added to get the playlist index. The
	 * group id selects the action. Unknown groups, and item id -1, fall through to the superclass;
	 * every other group reports the item as handled even when its checks skip the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index, d_type;
		AudioItem selectedItem;
		boolean handled;

		int group_id= item.getItemId();
		if (group_id != -1) {
			index= listOffset + group_id;
			
			switch (item.getGroupId()) {
			// Groups 1 to 4 and 6 match the items added in onCreateContextMenu; each of the first
			// four is rechecked against its feature flag.
			case 1:
				if (ringtoneEnabled) {
					d_type= RingtoneManager.TYPE_RINGTONE;
					setAsRingtoneOrSound(index, d_type);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					d_type= RingtoneManager.TYPE_NOTIFICATION;
					setAsRingtoneOrSound(index, d_type);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					d_type= RingtoneManager.TYPE_ALARM;
					setAsRingtoneOrSound(index, d_type);
				}
				break;
			case 4:
				if (shareEnabled) {
					String trackTitle;
					Intent sendIntent;
					if (playlist != null) {
						selectedItem= playlist.getItem(index);
						if (selectedItem != null) {
							trackTitle= describeTrack(selectedItem);
							if (trackTitle.length() == 0) {
								trackTitle= getString(R.string.listening_to, ActionBarHelper.getTitle(this, ringtoneLabelTheme));
							}
							
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							sendIntent= null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						sendIntent= null;
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			// Only stores the item and shows the progress dialog; onPrepareDialog starts the
			// actual fetch.
			case 6:
				if (playlist != null) {
					selectedItem= playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						trackInfoItem= selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Groups 11 and 12 differ only in the autoplay flag. Cacheable, non-live items go to
			// the bound cache service, or to AudioCacheService through an intent when it isn't
			// bound.
			case 11:
				if (playlist != null) {
					selectedItem= playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(selectedItem.getUri(), false, true);
								} else {
									Intent intent= new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					selectedItem= playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.isCacheable()) {
							if (!selectedItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(selectedItem.getUri(), false, false);
								} else {
									Intent intent= new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					selectedItem= playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			// Pause and stop (16, 17) act only when the row is the current track of the playlist
			// the service holds.
			case 16:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.commitPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.commitPlaylist();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// Resets the cached playback progress of the row to 0. If the row is the service's
			// current track, the player is released first; the rows are redrawn only if something
			// changed.
			case 18:
				boolean changed= false;
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						audioService.release();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed= true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							changed= true;
						}
					}
					if (changed) {
						BaseAdapter adapter= (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					selectedItem= playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selectedItem.getUri());
						} else {
							Intent intent= new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled= true;
		} else {
			handled= super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Radio has a slightly different display for now playing.
		ViewStub musicControls= (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			View view= musicControls.inflate();
			if (view != null) {
				TextView trackTitle= (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Keep the default color.
					}
				}
			} else {
				musicControls.setVisibility(View.GONE);
			}
		}
		
		// The buttons may already be cached, since updatePlayPauseButtons looks them up lazily.
		if (playButton == null) {
			playButton= (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton= (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton= (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// Resolved once; a value other than -1 is kept across later calls.
		if (ringtoneLabelTheme == -1) {
			ringtoneLabelTheme = ActionBarHelper.resolveTheme(this);
		}
		ActionBar ab= getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setDisplayOptions(ab, false, themeHelper.getOption(this, "list"));
			ActionBarHelper.applyTheme(this, ab, ringtoneLabelTheme);
		}
				
		ListView listView= getListView();
		registerForContextMenu(listView);
		
		backgroundImage= (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadResourceIntoView(backgroundImage, getResources(), R.drawable.radio86238_background_image);
		}
		View frosting= findViewById(R.id.background_frosting);
		
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		// True when a fetch was in progress (GettingTrackInfo saved) or the info dialog was
		// showing.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo= savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem= (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo= trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle= savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum= savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist= savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear= savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast= savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription= savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY= savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText= savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending= savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction= savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable= savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo= false;
		}
		
		skipNextSync= false;
		// When the manager is already loading, no new request is made; only the flags are set for
		// a fresh start, and the spinner is shown if an expansion is running.
		if (!Radio86238_PlaylistManager.isLoading(this)) {
			playlistExpandable= Playlist.isExpandable(this, R.array.Radio86238_track_types, R.array.Radio86238_track_files);
			if (playlistExpandable) {
				needRefreshAction= true;
				// 86400000 ms is 24 hours; while track info is shown or being restored, 0 is
				// passed instead.
				long maxAge= (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built directly from the resource arrays, with no
				// manager round trip.
				playlist= new PlaylistBuilder(this)
					.setName("Radio86238/radio_playlist_438304_331365_86238")
					.setResources(this, R.array.Radio86238_track_files, R.array.Radio86238_track_titles, R.array.Radio86238_track_descriptions, R.array.Radio86238_track_types)
				    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable= Playlist.isExpandable(this, R.array.Radio86238_track_types, R.array.Radio86238_track_files);
				needRefreshAction= playlistExpandable;
			}
			if (Radio86238_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		ServiceBinder.start(this);
		// Remember the current display rotation.
		Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation= display.getRotation();
		}
	}
	
	/**
	 * Items carry info.position, not the playlist index; onContextItemSelected adds listOffset
	 * back. Rows outside the playlist get no menu items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info= (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index= info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem= playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * The info dialog's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
	 * can reach its fields and scroll view.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SD_CARD_UNAVAILABLE:
			dialog= DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView= LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new RadioAltDismissListener(this));
			builder.setOnCancelListener(new RadioAltCancelListener(this));
			dialog= builder.create();
	        break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDlg= new ProgressDialog(this);
			dialog= progressDlg;
			progressDlg.setMessage(getString(R.string.getting_track_info));
			progressDlg.setIndeterminate(true);
			progressDlg.setOnCancelListener(new RadioAltTaskCancelListener(this));
			break;
		default:
			dialog= super.onCreateDialog(id);
		}	
		
		return dialog;
	}
	
	/**
	 * Two menus are inflated into the same menu. The share item gets a fresh share intent only
	 * when shareActionVisible is set, and the refresh item is kept only when needRefreshAction is
	 * set. A spinner requested earlier is then shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled= false;
		MenuInflater menuInflater= getSupportMenuInflater();
		
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if (shareActionVisible) {
			MenuItem shareItem= menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem= menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem= null;
			menu.removeItem(R.id.refresh);			
		}
		
		handled= super.onCreateOptionsMenu(menu);
		return handled;
	}
	
	/**
	 * Cancels a running info fetch and drops the service and background image references, so the
	 * destroyed activity holds none of them.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service= audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask= null;
		}
		// Just in case this isn't GCd.
		trackInfoItem= null;

		audioService= null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage= null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; otherwise the tapped row starts playing.
		int index= listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Refresh saves the scroll position first so updateListAdapter can restore it after the
	 * expansion. The shuffle items leave menuAction false, so ActionBarHelper and the superclass
	 * also see them. goto_current_track always ends with the no_current_track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuAction= false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			menuAction= true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			menuAction= true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			menuAction= true;
			break;
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				menuAction= true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				menuAction= true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				menuAction= true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service= audioService;
			}
			// Drop through. No current track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			menuAction= true;
			break;
		default:
			break;
		}
		
		if (!menuAction) {
			menuAction= ActionBarHelper.onOptionsItemSelected(this, item);
		}
		boolean handled= (menuAction || super.onOptionsItemSelected(item));
		return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves scroll position and player state on every pause so they survive the activity being
		// killed.
		savePlaybackState();
		configChanging= false;
	}

	/**
	 * The info dialog shows each field with its heading and divider only when the text is
	 * non-empty; otherwise all three are hidden. The progress dialog starts one fetch task chosen
	 * by track type. Failures, and a missing item, are reported by posting runnables to the
	 * handler.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText= (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading= trackInfoView.findViewById(R.id.artist_heading);
					View artistLine= trackInfoView.findViewById(R.id.artist_line);
					TextView artistText= (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading= trackInfoView.findViewById(R.id.album_heading);
					View albumLine= trackInfoView.findViewById(R.id.album_line);
					TextView albumText= (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading= trackInfoView.findViewById(R.id.year_heading);
					View yearLine= trackInfoView.findViewById(R.id.year_line);
					TextView yearText= (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading= trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine= trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText= (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading= trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine= trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText= (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView= (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new RadioAltScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem selectedItem= trackInfoItem;
			if (selectedItem != null) {
				// Live streams are queried by URI; assets open a file descriptor; anything else is
				// treated as a file URI.
				if (selectedItem.getTrackType().isLiveStream()) {
					trackInfoItem= selectedItem;
					RadioMetadataListener listener= new RadioMetadataListener(this, selectedItem);
					StreamInfoTask task= new StreamInfoTask(listener);
					trackInfoTask= task;
					task.execute(selectedItem.getUri());
				} else {
					trackInfoItem= selectedItem;
					RadioAltTrackInfoListener listener= new RadioAltTrackInfoListener(this, selectedItem);
					
					if (selectedItem.isAsset()) {
						AssetInfoTask task= new AssetInfoTask(listener);
						trackInfoTask= task;
						try {
							String path= selectedItem.getUri();
			    			// A non-empty playlist folder is prefixed to the asset path; example:
			    			// folder "radio" and URI "a.mp3" open "radio/a.mp3".
			    			String trackFolder= playlist != null ? playlist.getFolder() : null;
			    			if (trackFolder != null && !"".equals(trackFolder)) {
			    				path= trackFolder + "/" + path;
			    			}
							AssetFileDescriptor fd= getAssets().openFd(path);
							task.execute(fd);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							// Both fields are cleared so a later save or restore doesn't resume
							// this failed fetch.
							trackInfoTask= null;
							trackInfoItem= null;
							if (handler != null) {
								RadioAltTrackInfoTask runnable= new RadioAltTrackInfoTask(this, selectedItem);
								handler.post(runnable);
							}
						}
					} else {
						FileTrackInfoTask task= new FileTrackInfoTask(listener);
						trackInfoTask= task;
						task.execute(selectedItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					RadioAltTrackInfoErrorTask runnable= new RadioAltTrackInfoErrorTask(this);
					handler.post(runnable);
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status expands again, and a SAVED
		// status reloads with a 24-hour (86400000 ms) maximum age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status= Radio86238_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored rather than applied, because onResume restores the list once it is ready.
		listState= savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState= null;
		}
		ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging= true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here mirror those read back in onCreate. The scroll position is
		// captured only while the info dialog is showing.
		super.onSaveInstanceState(outState);
		listState= getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);	
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv= trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY= sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBar ab= getSupportActionBar();
		ActionBarHelper.refresh(ab, ringtoneLabelTheme);
		playMode= PodcastPreferences.getDefaultPlayMode(this);
		// serviceBinding stops a second bind while the first is still in flight.
		if (!serviceBound && !serviceBinding) {
			serviceBinding= true;
			Intent service= new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class);
			service.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
			int flags= Context.BIND_AUTO_CREATE;
			bindService(service, playerConnection, flags);
		}
		
		// Each receiver is registered only when its field is null, and onStop clears the fields
		// after unregistering, so starts and stops pair up.
		if (audioServiceReceiver == null) {
			IntentFilter filter= new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver= new Radio86238$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);	
			setRingtoneReceiver= new Radio86238$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter;
			filter= new IntentFilter("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver= new Radio86238$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Always update the playback UI on start.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A save is skipped while the manager is already saving.
		if (playlistExpandable && !Radio86238_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask= null;
		}
		// Unbinding happens before the receivers are removed. Both serviceBound and serviceBinding
		// are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound= false;
			serviceBinding= false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver= null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver= null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver= null;
		}
		// Cached views are cleared so the setters look them up again after a restart.
		trackTitleView= null;
		seekBar= null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service= audioService;
	}
}
