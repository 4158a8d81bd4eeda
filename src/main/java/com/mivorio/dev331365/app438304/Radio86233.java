/*
 * Shows a radio playlist as a list screen and controls playback by sending intents to AudioService
 * while staying bound to it. The playlist is built at once from resource arrays when it is not
 * expandable. When it is expandable, a playlist manager service loads or expands it and announces
 * the result by broadcast, which PlaylistManagerReceiver installs. onStart binds the service and
 * registers three receivers, and onStop saves, unbinds and unregisters them. Anything that reads
 * audioService therefore works only while it is non-null. AudioServiceReceiver turns service
 * broadcasts into button, title and elapsed-time updates, but only while the service is playing
 * this screen's playlist. Shuffle and repeat choices are stored in a shared preferences file and
 * copied onto both the local playlist and the service's playlist.
 */
package com.mivorio.dev331365.app438304;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * The activity is its own click listener for the transport buttons and the shuffle and repeat
 * indicators; onClick tells them apart by view id.
 */
public class Radio86233 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean sFirstRunFlag = true;
	
	/**
	 * Shared across instances; onCreate asks it for the "list" display option when it sets up the
	 * action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not resolved yet; onCreate resolves it once and later uses it for theming and for
	 * the fallback share text.
	 */
	int actionBarTheme = -1;

	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlayMode playbackSource= PlayMode.STREAM;
	
	/**
	 * Created on first use and then reused, so a new status message replaces the text on screen
	 * instead of queuing another toast.
	 */
	private Toast statusToast = null;
	Playlist playlist;
	/**
	 * The item whose details dialog 3 is loading; it is saved as "GettingTrackInfo" so a recreated
	 * activity can resume the lookup.
	 */
	AudioItem pendingTrackItem;
	boolean showingTrackInfo;
	/**
	 * When true, refreshListAdapter may start the first track once the playlist and service are
	 * both present; onCreate resets it to false.
	 */
	boolean restoreNeeded;
	private boolean configRetained;
	private boolean refreshActionNeeded;
	private boolean progressVisible;
	private boolean playlistExpandable;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Added to adapter positions to turn them into playlist indices in click and context-menu
	 * handling.
	 */
	private int listOffset;
	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable savedListState;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and stays null when the refresh
	 * action is removed; showRefreshProgress depends on it.
	 */
	private MenuItem refreshMenuItem;

	TextView currentTimeText;
	SeekBar seekBar;
	private TextView trackTitleText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Last text given to the track title, kept even when the view is missing so
	 * onSaveInstanceState can store it under "StatusText".
	 */
	String statusText;

    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * serviceBound and serviceBinding together stop onStart from binding again while a bind is
     * already pending; onStop clears both after unbinding.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    
    boolean cacheBound;
    AudioCacheService audioCacheService;
    
    TrackInfoTask trackInfoTask;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    
    private boolean ringtoneAllowed= false;
    private boolean notificationAllowed= false;
    private boolean alarmAllowed= false;
    private boolean shareAllowed= true;
    private boolean shareProviderEnabled= false;
    
    AudioCacheStore audioCacheStore;
    private CacheUpdateTask trackInfoLoader;
    
    boolean showTimeOnNextBlink= false;
    
    /**
     * Used by onPrepareDialog to post dialog follow-ups, which then run after the current dialog
     * callback has returned.
     */
    private final android.os.Handler uiHandler= new android.os.Handler();
    
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation= -1;

    /**
     * Both connection objects hold this activity.
     */
    private ServiceConnection audioConnection= new PlaybackConnection(this);

    private ServiceConnection cacheConnection= new CacheServiceConnection(this);
	/**
	 * Ticks BlinkRunnable; startElapsedTime and stopElapsedTime start and stop it in step with the
	 * player state.
	 */
	ProgressTicker progressTicker= new ProgressTicker(new BlinkRunnable(this));

    static String formatTime(int milliseconds) {
		return TimeFormatter.format(milliseconds);

	}



	/**
	 * refreshNowPlaying posts this with a one-second delay each time it runs while the service is
	 * playing.
	 */
	Runnable progressUpdater= new ProgressUpdater(this);


	
	/**
	 * Builds the "listening to" text for one item. An empty or null title falls back to the URI,
	 * or to an empty string. A title with details gets the non-empty album, artist and genre
	 * appended in that order inside parentheses, joined by ", ". A video item also gets its URI.
	 */
	private String describeItem(AudioItem item) {
		String desc= "";
		
		if(item != null) {
			desc= item.getTitle();
			if(desc == null || desc.length() == 0) {
				desc= item.getUri();
				if(desc != null && desc.length() > 0) {
					desc= item.getUri();
				}
				else
					desc= "";
			}
			else {
				String album= item.getAlbum();
				String artist= item.getArtist();
				String genre= item.getGenre();
				
				boolean hasAlbum= album != null && album.length() > 0;
				boolean hasArtist= artist != null && artist.length() > 0;
				boolean hasGenre= genre != null && genre.length() > 0; 
				
				// Worked case: title "News", no album, artist "Ann", genre "Talk" gives "News
				// (Ann, Talk)".
				if(hasAlbum || hasArtist || hasGenre) {
					desc += " (";
					if(hasAlbum) {
						desc += album;
						if(hasArtist) {
							desc += ", " + artist;
						}
						if(hasGenre)
							desc += ", " + genre;
					}
					else if(hasArtist) {
						desc += artist;
						if(hasGenre)
							desc += ", " + genre;
					}
					else if(hasGenre)
						desc += genre;
					
					desc += ")";
				}
				// The URI is added only on the branch that has a title; an untitled video already
				// fell back to its URI above.
				if(item.isVideo()) {
					if(desc.length() > 0)
						desc += " ";
					desc += item.getUri(); 
				}
			}
		}
		
		// A null item reaches here with desc still empty, so the string is formatted with "".
		return getString(com.mivorio.dev331365.app438304.R.string.listening_to, desc);
	}
	
	/**
	 * Each check that fails shows a long toast and stops: mounted external storage, a playlist, an
	 * item at a valid index, not a live stream, and phone hardware when the type is TYPE_RINGTONE.
	 * When all pass, the work goes to SetRingtoneService, whose outcome comes back as broadcasts
	 * registered in onStart.
	 */
	private void setItemAsRingtone(int position, int ringtoneType) {
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if(playlist != null) {
    			// An out-of-range position gives null, which leads to the same "could not get
    			// selected item" toast as a missing item.
    			AudioItem item= playlist.isValidIndex(position) ? playlist.getItem(position) : null;
    			if(item != null) {
					if(item.getTrackType().isLiveStream()) {
						// live stream
						Toast.makeText(this, 
							getString(com.mivorio.dev331365.app438304.R.string.unable_to_set_live_stream, 
									 getRingtoneTypeName(ringtoneType)), 
							Toast.LENGTH_LONG).show();
					}
					else if(!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					}
					else {		
						// The item, the playlist folder and the RingtoneManager type all travel as
						// extras; the folder lets the service find files stored relative to it.
						Intent intent= new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
    			}
    			else {
    				Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.error_could_not_get_selected_item, 
    						Toast.LENGTH_LONG).show();
    			}
    		}
    		else {
    			Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
    		Toast.makeText(this, getString(com.mivorio.dev331365.app438304.R.string.unable_to_set_no_external_storage,
    				getRingtoneTypeName(ringtoneType)), 
    				Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * Asks the playlist manager to load the saved JSON copy. cacheTimeout is a maximum age in
	 * milliseconds. The reply arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * triggers expandPlaylist.
	 */
	private void loadPlaylist(long cacheTimeout) {
		Intent intent= new Intent("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.action.LOAD",
				null, this, Radio86233_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", 
				"Radio86233_playlist.json");
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTimeout);
		startService(intent);
	}
	/**
	 * Creates the adapter the first time, and after that swaps the new playlist into the existing
	 * adapter so the list keeps its view. It then restores the scroll position that
	 * savePlaybackPosition stored under "listIndex" and "listTop". With no stored values it
	 * scrolls to position 0 with offset 0.
	 */
	private void refreshListAdapter(ListView listView) {
		if(listView != null) {
            if(getListAdapter() == null) {
                PlaylistAdapter adapter= new PlaylistAdapter(this, playlist,
                        com.mivorio.dev331365.app438304.R.layout.audio_list_row_radio86233);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter= (PlaylistAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

			SharedPreferences prefs= getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int position= prefs.getInt("listIndex", 0);
				int top= prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			
			// Runs at most once per restoreNeeded request, because the flag is cleared whether or
			// not a track starts.
			if(restoreNeeded && this.playlist != null &&
					this.audioService != null) {
				boolean isCurrent= this.playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so this reads as: idle, or stopped while on another
				// playlist.
				if(this.audioService.isIdle() ||
						(this.audioService.isStopped()) && !isCurrent) {
					playTrack(0);
				}
				restoreNeeded= false;
			}
		}
	}

	/**
	 * Static wrappers such as this one give code outside the class a way to reach private members.
	 */
	static void updateList(Radio86233 radio86233, ListView listView) {
		radio86233.refreshListAdapter(listView);
	}



	/**
	 * Applies the mode to the local playlist and to the service's playlist, then stores its name
	 * under PLAYLIST_MODE, where getPlaylistMode looks first. commit() writes synchronously. A
	 * null or empty msg skips the toast, which is how the options-menu path stays silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if(playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist otherPlaylist;
		if(audioService != null) {
			otherPlaylist= audioService.getPlaylist();
		}
		else {
			otherPlaylist= null;
		}
		if(otherPlaylist != null) {
			otherPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs= getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity",
				MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor= prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(msg != null && msg.length() > 0)
			showStatusToast(msg);
	}

	/**
	 * Same pattern as setPlaylistMode, except the service also receives the mode directly. The
	 * stored REPEAT_MODE value drives the next step of the repeat indicator cycle in onClick.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if(audioService != null)
			audioService.setRepeatMode(mode);
		if(this.playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs= getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity",
				MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor= prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(msg != null && msg.length() > 0)
			showStatusToast(msg);
	}

	private void showStatusToast(String msg) {
		if(msg != null && msg.length() > 0) {
			if(statusToast == null) {
				statusToast= Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing is true and the
	 * service holds this screen's playlist, so playback of another playlist still shows play here.
	 * Buttons are looked up lazily because onStop and inflation order can leave the fields null.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isCurrent= playing && isPlayingThisPlaylist();

		if(playButton == null)
			playButton= (ImageButton)findViewById(com.mivorio.dev331365.app438304.R.id.play);
		if(playButton != null) {
			if(isCurrent)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if(pauseButton == null)
			pauseButton= (ImageButton)findViewById(com.mivorio.dev331365.app438304.R.id.pause);
		if(pauseButton != null) {
			if(isCurrent)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean hasSeekBar() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty, and a file exists at the
	 * path the cache service maps that URL to.
	 */
	static boolean trackFileExists(Radio86233 radio86233, String trackUrl) {
		return radio86233.audioCacheService != null &&
				trackUrl != null && trackUrl.length() > 0 &&
				(new File(radio86233.audioCacheService.getFilePath(trackUrl))).exists();
	}
	
	/**
	 * Reads the item through the list adapter, so an adapter must already be set. It hands the
	 * playlist to the service and commits it, then sends a play intent carrying TRACK_INDEX.
	 * Clearing trackTitleText makes refreshNowPlaying look the view up again and set the new
	 * title, because it only writes the title when that field is null. If the service is not
	 * bound, the same intent is also used to bind.
	 */
	private void playTrack(int position) {
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item= (AudioItem)getListAdapter().getItem(position);
		if(item != null) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", position);
				startService(intent);
				this.trackTitleText= null;
				if(!serviceBound) {
					serviceBinding= true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				}
				else {
					refreshNowPlaying();
				}
			}
		}
	}
	
	
	/**
	 * Installs playlist86233 in the service and tries to carry the service's current position and
	 * state over. If the service holds a playlist that differs from the activity's field and is
	 * not the same as the new one, it returns without touching the service. Otherwise it keeps the
	 * service's index when that slot still holds the service's current item. Failing that, it
	 * finds the current item in the new playlist, first by item and then by URI. Example: service
	 * index 3 holds a different item than getCurrentItem(), so the item is looked up, and -1
	 * leaves the new playlist's index unchanged.
	 */
	static void syncServicePlaylist(Radio86233 radio86233, Playlist playlist86233) {
		if(radio86233.audioService != null &&
				playlist86233 != null) {
			Playlist otherPlaylist= radio86233.audioService.getPlaylist();
			if(otherPlaylist != null) {
				Playlist.isShared();
				if(!otherPlaylist.isIdenticalTo(radio86233.playlist)) {
					if(!otherPlaylist.isSameAs(playlist86233)) {
						return;
					}
					int index= otherPlaylist.getCurrentIndex();
					if(index == -1 ||
							!AudioItem.isSame(
									otherPlaylist.getItem(index), radio86233.audioService.getCurrentItem())) {
						AudioItem currentItem= radio86233.audioService.getCurrentItem();
						if(currentItem != null) {
							index= playlist86233.indexOf(currentItem);
							if(index == -1) {
								// try to match by URL
								index= playlist86233.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index= -1;
						}
					}
					if(playlist86233.isValidIndex(index)) {
						playlist86233.setCurrentIndex(index);
					}
				}
				// The player state is copied even when the two playlists are identical.
				playlist86233.setPlayerState(radio86233.audioService.getState());
			}
			radio86233.audioService.setPlaylist(playlist86233);
			radio86233.audioService.commitPlaylist();
		}
	}

	static void updateButtons(Radio86233 radio86233, boolean playing) {
		radio86233.updatePlayPauseButtons(playing);
	}



	/**
	 * The view is looked up lazily; the text is dropped when the layout has no time_current view.
	 */
	private void setElapsedText(String text) {
		if(this.currentTimeText == null) {
			currentTimeText= (TextView)findViewById(com.mivorio.dev331365.app438304.R.id.time_current);
		}

		if(currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	/**
	 * Requires a bound service and a local playlist, and compares them with isSameAs, not
	 * reference identity.
	 */
	final boolean isPlayingThisPlaylist() {
		return this.audioService != null && 
				this.playlist != null &&
				this.playlist.isSameAs(this.audioService.getPlaylist());
	}

	static boolean showsElapsedTime() {
		return true;
	}

	/**
	 * A null TelephonyManager is treated as phone hardware being present; only PHONE_TYPE_NONE
	 * counts as absent.
	 */
	private boolean hasPhoneHardware() {
		TelephonyManager manager= (TelephonyManager)
				getSystemService(TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() !=
				TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Text is chosen in this order. First, the service's now-playing text, unless it is empty or
	 * equals the no_track string, plus the URI for a video item. Next, when the service has no
	 * current track, the playlist's current item through describeItem. Last, "listening to" with
	 * the action bar title. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String trackText= "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying= audioService.getNowPlayingText();
			if(nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(
							getString(com.mivorio.dev331365.app438304.R.string.no_track)))
				trackText= getString(com.mivorio.dev331365.app438304.R.string.listening_to, 
						nowPlaying);
			
			AudioItem item= audioService.getCurrentItem();
			if(item != null &&
					item.isVideo()) {
				if(trackText.length() > 0)
					trackText += " ";
				trackText += item.getUri();
			}
		}
		else if(playlist != null &&
				playlist.getCurrentIndex() != -1) {
			AudioItem item= playlist.getCurrentItem();
			trackText= describeItem(item);
		}

		if(trackText.length() == 0) {
			trackText= getString(com.mivorio.dev331365.app438304.R.string.listening_to, 
					ActionBarHelper.getTitle(this, actionBarTheme));
		}

		final Intent shareIntent= new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);
		return shareIntent;
	}
	
	/**
	 * With the refresh item available, it swaps in the spinner at once. Otherwise it sets
	 * progressVisible so onCreateOptionsMenu shows the spinner once the item exists. The flag
	 * therefore means "spinner still owed", and it is saved as StartProgressWhenActionReady.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.mivorio.dev331365.app438304.R.layout.actionbar_indeterminate_progress);
			progressVisible= false;
		}
		else {
			progressVisible= true;
		}
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	/**
	 * Each clear helper returns the value it stored, null or false, so a caller can use it in an
	 * assignment.
	 */
	static AudioItem clearPendingTrackItem(Radio86233 radio86233) {
		radio86233.pendingTrackItem= null;
		return null;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static int resetTrackInfoScroll(Radio86233 radio86233) {
		radio86233.trackInfoScrollY= 0;
		return 0;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio86233 radio86233) {
		radio86233.trackInfoTask= null;
		return null;
	}

	static void showTrackTitle(Radio86233 radio86233, String text) {
		radio86233.setTrackTitle(text);
	}

	static void showElapsedText(Radio86233 radio86233, String text) {
		radio86233.setElapsedText(text);
	}

	/**
	 * The ticker starts only after currentTimeText has been found, because the view is made
	 * visible in the same step.
	 */
	static void startElapsedTime(Radio86233 radio86233) {
		if(radio86233.progressTicker != null &&
				radio86233.currentTimeText != null) {
			radio86233.progressTicker.start();
			radio86233.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the seek bar lazily, then zeroes both the bar and the elapsed text.
	 */
	static void resetProgress(Radio86233 radio86233) {
		if(radio86233.seekBar == null)
			radio86233.seekBar= (SeekBar)radio86233.findViewById(com.mivorio.dev331365.app438304.R.id.seekbar);

		if(radio86233.seekBar != null)
			radio86233.seekBar.setProgress(0);
		radio86233.setElapsedText("0:00");
	}

	static void stopElapsedTime(Radio86233 radio86233) {
		if(radio86233.progressTicker != null) {
			radio86233.progressTicker.stop();
		}
	}

	static void playFirstTrack(Radio86233 radio86233) {
		radio86233.playTrack(0);
	}

	static boolean clearRestoreNeeded(Radio86233 radio86233) {
		radio86233.restoreNeeded= false;
		return false;
	}
	static AudioCacheStore clearLoadingTask(Radio86233 radio86233) {
		radio86233.audioCacheStore= null;
		return null;
	}
	/**
	 * Builds an empty, named playlist with the current shuffle mode and repeat OFF, and places it
	 * in the manager's static slot before sending EXPAND. The intent carries the four resource
	 * array ids, the JSON file name and the save flag. The spinner stays until PLAYLIST_EXPANDED
	 * or an ERROR_EXPANDING broadcast hides it. If the build returns null, it shows a toast and
	 * redisplays whatever playlist is already held.
	 */
	final void expandPlaylist() {
		Intent intent= new Intent(
				"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio86233_PlaylistManager.class);

		Playlist currentPlaylist= 
				new PlaylistBuilder(this)
					.setName("Radio86233/radio_playlist_438304_331365_86233")
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
		if(currentPlaylist != null) {
			Radio86233_PlaylistManager.setCurrentPlaylist(
					currentPlaylist);
			intent.putExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", 
					com.mivorio.dev331365.app438304.R.array.Radio86233_track_files);
			intent.putExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", 
					com.mivorio.dev331365.app438304.R.array.Radio86233_track_titles);
			intent.putExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					com.mivorio.dev331365.app438304.R.array.Radio86233_track_descriptions);
			intent.putExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					com.mivorio.dev331365.app438304.R.array.Radio86233_track_types);
			intent.putExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", 
					"Radio86233_playlist.json");
			intent.putExtra(
					"com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The saved mode comes first; without one, the playlist's, then the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		// Stored values come from mode.name() in setPlaylistMode, so PlaylistMode.valueOf finds
		// them; a name that matches no constant would throw.
		String savedMode= getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null);
		PlaylistMode mode= savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

		if(mode == null) {
			if(playlist != null)
				mode= playlist.getPlaylistMode();
			else if(audioService != null)
				mode= audioService.getPlaylistMode();
			else
				mode= PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}


	/**
	 * Does nothing unless the service is playing this screen's playlist. A position of -1 shows
	 * "0:00". While playing, it schedules progressUpdater one second later, which keeps the
	 * elapsed time moving. The title is written only when trackTitleText is null, so a title
	 * already on screen is not overwritten here.
	 */
	final void refreshNowPlaying() {
		if(audioService != null) {
			if(isPlayingThisPlaylist()) {
				if(audioService.hasCurrentTrack()) {
					if(this.trackTitleText == null)
						setTrackTitle(audioService.getNowPlayingText());
					int duration= audioService.getPosition();
					if(duration != -1) {
						setElapsedText(TimeFormatter.format(duration));
					}
					else {
						setElapsedText("0:00");
					}
	
	                if(audioService.isPlaying()) {
	                	if(currentTimeText != null)
	                		currentTimeText.postDelayed(progressUpdater, 1000);
	                }
				}
				else {
					setElapsedText("0:00");
				}
	
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The SAVE intent carries no playlist; the playlist is handed over through the manager's
	 * static setter before the service starts.
	 */
	final void savePlaylist() {
		Intent intent= new Intent(
				"com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.action.SAVE", null,
				this, Radio86233_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME",
				"Radio86233_playlist.json");
		Radio86233_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name= getString(com.mivorio.dev331365.app438304.R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name= getString(com.mivorio.dev331365.app438304.R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name= getString(com.mivorio.dev331365.app438304.R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * statusText is updated even when the view cannot be found, so the saved state still holds the
	 * latest title.
	 */
	private void setTrackTitle(String title) {
		this.statusText= title;
		if(trackTitleText == null)
			trackTitleText= (TextView)findViewById(com.mivorio.dev331365.app438304.R.id.track_title);
		if(trackTitleText != null)
			trackTitleText.setText(title);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	
	@Override
    public void onBackPressed() {
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id= view.getId();
			// Play gives the service this playlist and resumes at the playlist's current index, or
			// at 0 when there is no playlist.
			if(id == com.mivorio.dev331365.app438304.R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent intent= new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if(id == com.mivorio.dev331365.app438304.R.id.pause) {
				if(audioService != null) {
					Intent intent= new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == com.mivorio.dev331365.app438304.R.id.stop) {
				if(audioService != null) {
					Intent intent= new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == com.mivorio.dev331365.app438304.R.id.prev) {
				// When the service plays this playlist, the service moves to the previous track.
				// Otherwise only the local selection moves, and the list is redrawn to show it.
				if(isPlayingThisPlaylist()) {
					Intent intent= new Intent(audioService.getPrevAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null){
					playlist.previous();
					BaseAdapter listAdapter= (BaseAdapter)getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged(); 
					}
				}
				else {
					Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if(id == com.mivorio.dev331365.app438304.R.id.next) {
				if(isPlayingThisPlaylist()) {
					Intent intent= new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null){
					// The step is tagged MANUAL because the user asked for it.
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter= (BaseAdapter)getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged(); 
					}
				}
				else {
					Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			}
			else if(id == com.mivorio.dev331365.app438304.R.id.indicator_shuffle_box) {
				// Shuffle is turned on from SEQUENTIAL and off from any other mode.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(com.mivorio.dev331365.app438304.R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(com.mivorio.dev331365.app438304.R.string.audio_shuffle_is_off));
				}
			}
			else if(id == com.mivorio.dev331365.app438304.R.id.indicator_repeat_box) {
				// The saved mode picks the next one: OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
				RepeatMode mode= RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				
				switch(mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(com.mivorio.dev331365.app438304.R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(com.mivorio.dev331365.app438304.R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(com.mivorio.dev331365.app438304.R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu puts the list position in the item id and the action in the group id.
	 * Here listOffset turns that position back into a playlist index, and the group selects the
	 * action. Any group not handled below goes to super, and so does an id of -1.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled= true;
		
		int position= item.getItemId();
		if(position != -1) {
			position += this.listOffset;
			switch(item.getGroupId()) {
			case 1:
				if(ringtoneAllowed) {
					// set as ringtone
					setItemAsRingtone(position, 
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationAllowed) {
					// set as notification
					setItemAsRingtone(position, 
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmAllowed) {
					// set as alarm sound
					setItemAsRingtone(position, 
							RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// The share text comes from describeItem, with the action bar title as a fallback;
				// if it stays empty, no activity is started.
				if(shareAllowed) {
					Intent intent= null;
					String trackText= "";
					if(playlist != null) {
						AudioItem audioItem= playlist.getItem(position);
						if(audioItem != null) {
							trackText= describeItem(audioItem);
							if(trackText.length() == 0) {
								trackText= getString(com.mivorio.dev331365.app438304.R.string.listening_to, 
										ActionBarHelper.getTitle(this, actionBarTheme));
							}
						}
						else {
							Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					
					if(trackText != null && 
							trackText.length() != 0) {
						intent= new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, trackText);
					}
					if(intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Stores the item and opens dialog 3; onPrepareDialog then starts the matching info
			// task for it.
			case 6:
				if(playlist != null) {
					AudioItem audioItem= playlist.getItem(position);
					if(audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingTrackItem= audioItem;
						showDialog(3);
					}
				}
				break;
			// Downloads only cacheable items that are not live streams. A bound cache service is
			// asked directly; otherwise the service is started with a DOWNLOAD intent carrying
			// AUTOPLAY true. Group 12 below is the same except that autoplay is off.
			case 11:
				if(playlist != null) {
					AudioItem audioItem= playlist.getItem(position);
					if(audioItem == null ||
						!audioItem.isCacheable() ||
						audioItem.getTrackType().isLiveStream()) {
						
					}
					else {
						if(audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), 
									false, true);
						}
						else {
							// start the cache service and tell it to download 
							// and play
							Intent intent= new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if(playlist != null) {
					AudioItem audioItem= playlist.getItem(position);
					if(audioItem == null ||
						!audioItem.isCacheable() ||
						audioItem.getTrackType().isLiveStream()) {
					}
					else {
						if(audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), 
									false, false);
						}
						else {
							// start the cache service and tell it to download 
							Intent intent= new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one, nothing happens.
			case 13:
				if(playlist != null &&
						audioCacheService != null) {
					AudioItem item2= playlist.getItem(position);
					if(item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pauses only when this row is the current item of the playlist the service is
			// playing; group 17 applies the same test before stopping.
			case 16:
				
				boolean isCurrent= false;
				if(audioService != null &&
						playlist != null) {
					Playlist servicePlaylist= 
							audioService.getPlaylist();
					if(playlist.isSameAs(servicePlaylist) &&
							playlist.isCurrentIndex(position)) {
						isCurrent= true;
					}
				}
				if(isCurrent) {
					audioService.commitPlaylist();
					audioService.setAutoPlay(false);
					Intent intent= new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				isCurrent= false;
				if(audioService != null &&
						playlist != null) {
					Playlist servicePlaylist= 
							audioService.getPlaylist();
					if(playlist.isSameAs(servicePlaylist) &&
							playlist.isCurrentIndex(position)) {
						isCurrent= true;
					}
				}
				if(isCurrent) {
					audioService.commitPlaylist();
					audioService.setAutoPlay(false);
					Intent intent= new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			// When the row is the service's current track, the player is released before its
			// cached progress is zeroed. For any other row only the progress is zeroed, which
			// needs the cache service. The list redraws whenever either change is made.
			case 18:
				if(audioService != null &&
						playlist != null) {
					boolean requestUpdate= false;
					Playlist servicePlaylist= 
							audioService.getPlaylist();
					if(playlist.isSameAs(servicePlaylist) &&
							playlist.isCurrentIndex(position)) {
						audioService.commitPlaylist();
						audioService.setAutoPlay(false);
						audioService.release();
						if(audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 
									0);
						}
						requestUpdate= true;
					}
					else if(audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 
								0);
						requestUpdate= true;
					}
					if(requestUpdate) {
						BaseAdapter listAdapter= (BaseAdapter)getListAdapter();
						if(listAdapter != null) {
							listAdapter.notifyDataSetChanged(); 
						}
					}
				}
				break;
			// Deletes the cached file through the bound cache service, or otherwise by starting
			// the service with a DELETE intent.
			case 19:
				if(playlist != null) {
					AudioItem audioItem= playlist.getItem(position);
					if(audioItem == null) {
					}
					else {
						if(audioCacheService != null) {
							audioCacheService.deleteCache(
									audioItem.getUri());
						}
						else {
							// start the cache service and tell it to delete
							// the cached file
							Intent intent= new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled= super.onContextItemSelected(item);
				break;
			}
		}
		else {
			handled= super.onContextItemSelected(item);
		}
		return handled;
	}

    /**
     * Sets up the layout, controls, theme and background, restores the saved state, and then
     * obtains the playlist. If the manager is not already loading, an expandable playlist is
     * loaded asynchronously and a fixed one is built at once from resources. If a load is already
     * running, only the flags are settled and the spinner is shown for an expansion. The last
     * steps register with the activity tracker, start the service binder and record the display
     * rotation.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		ViewStub viewStub;
		View view;
        TextView infoText;
        boolean restoredTrackInfoNeeded= false;
        
        super.onCreate(savedInstanceState);
        
        setContentView(com.mivorio.dev331365.app438304.R.layout.audio_list);

        viewStub= (ViewStub)findViewById(com.mivorio.dev331365.app438304.R.id.music_controls);
        if(viewStub != null) {
        	viewStub.setLayoutResource(com.mivorio.dev331365.app438304.R.layout.radio_controls);
        	// -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
        	viewStub.setInflatedId(-1);
        	view= viewStub.inflate();
        	if(view == null)
        		viewStub.setVisibility(View.GONE);
        	else {
        		infoText= (TextView)view.findViewById(com.mivorio.dev331365.app438304.R.id.track_title);
        		if(infoText != null) {
        			// ColorParser is expected to throw IllegalArgumentException for a colour it
        			// cannot read; in that case the default text colour stays.
        			try {
        				infoText.setTextColor(
        						ColorParser.parseColor("#bebebe"));
        			}
        			catch(IllegalArgumentException e) {
        			}
        		}
        	}
        }

        if(playButton == null)
        	playButton= (ImageButton)findViewById(com.mivorio.dev331365.app438304.R.id.play);
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if(pauseButton == null)
        	pauseButton= (ImageButton)findViewById(com.mivorio.dev331365.app438304.R.id.pause);
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        if(stopButton == null)
        	stopButton= (ImageButton)findViewById(com.mivorio.dev331365.app438304.R.id.stop);
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if(actionBarTheme == -1)
        	actionBarTheme= ActionBarHelper.resolveTheme(this);
        
        ActionBar bar= getSupportActionBar();
        if(bar != null) {
        	ActionBarHelper.setDisplayOptions(bar, false,
        			themeHelper.getOption(this, "list"));

            ActionBarHelper.applyTheme(this, bar, actionBarTheme);
        }
        
        ListView listView= getListView();
        
        registerForContextMenu(listView);
        backgroundImage= (ImageView)findViewById(com.mivorio.dev331365.app438304.R.id.background_image);
        if(backgroundImage != null)
        	BitmapLoader.loadResourceIntoView(backgroundImage, getResources(), com.mivorio.dev331365.app438304.R.drawable.radio86233_background_image);

        View frosting= findViewById(com.mivorio.dev331365.app438304.R.id.background_frosting);
        if(frosting != null) {
        	// ARGB value: alpha 0x7f leaves the dark grey overlay about half transparent over the
        	// background image.
        	frosting.setBackgroundColor(0x7f333333);
        }
        
        if(savedInstanceState != null) {
        	showingTrackInfo= savedInstanceState.getBoolean("ShowingTrackInfo");
        	// Track info counts as needing a restore when its dialog was showing or a lookup was
        	// in progress; that decision changes the cache age passed to loadPlaylist below.
        	restoredTrackInfoNeeded= showingTrackInfo;
        	
        	this.pendingTrackItem= savedInstanceState.getParcelable("GettingTrackInfo");
        	if(this.pendingTrackItem != null) {
        		restoredTrackInfoNeeded= true;
        	}
        	trackInfoTitle= savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum= savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist= savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear= savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast= savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription= savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY= savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText= savedInstanceState.getString("StatusText");
    		if(statusText != null) {
    			setTrackTitle(statusText);
    		}
        	progressVisible= savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	refreshActionNeeded= savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable= savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        restoreNeeded= false;
        
        if(!Radio86233_PlaylistManager.isLoading(this)) {
	        playlistExpandable= Playlist.isExpandable(this, 
	    				com.mivorio.dev331365.app438304.R.array.Radio86233_track_types, 
	    				com.mivorio.dev331365.app438304.R.array.Radio86233_track_files);
	        
	        if(playlistExpandable) {
	        	refreshActionNeeded= true;
        		// A maximum age of one day is 60000 * 60 * 24 = 86,400,000 ms. It becomes 0 when
        		// track info was showing or being fetched before recreation.
        		loadPlaylist((!showingTrackInfo && !restoredTrackInfoNeeded) ? 
        				60000 * 60 * 24 : 0);
	        }
	        else {
	        	// A fixed playlist is built at once from the four resource arrays and shown
	        	// straight away; no manager broadcast is involved.
	        	playlist= 
	        			new PlaylistBuilder(this)
							.setName("Radio86233/radio_playlist_438304_331365_86233")
							.setResources(this,
								com.mivorio.dev331365.app438304.R.array.Radio86233_track_files,
								com.mivorio.dev331365.app438304.R.array.Radio86233_track_titles,
								com.mivorio.dev331365.app438304.R.array.Radio86233_track_descriptions,
								com.mivorio.dev331365.app438304.R.array.Radio86233_track_types)
							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlaylistMode(getPlaylistMode())
							.setRepeatMode(RepeatMode.OFF)
							.setOwner(getClass().getName())
							.build();
	        	refreshListAdapter(listView);
	        }
        }
        else {
            if(savedInstanceState == null) {
            	// Only a fresh start recomputes these flags, because on recreation they were
            	// already read back from the saved bundle.
            	refreshActionNeeded=
    	        		playlistExpandable=
    	        				Playlist.isExpandable(this, com.mivorio.dev331365.app438304.R.array.Radio86233_track_types,
    	        						com.mivorio.dev331365.app438304.R.array.Radio86233_track_files);
            }
        	
	    	if(Radio86233_PlaylistManager.isExpanding(this)) {
	    		showRefreshProgress();
	    	}
        }
        
    	// Makes the hardware volume keys adjust the music stream while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityTracker.onCreate(this);
    	ServiceBinder.start(this);

        // get the current screen rotation
        Display display= ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        if(display != null) {
            lastRotation= display.getRotation();
		}
	}

	/**
	 * Entries use info.position without the offset as their item id, because onContextItemSelected
	 * adds listOffset back. The ringtone entry also requires phone hardware, matching the check in
	 * setItemAsRingtone. Nothing is added for an invalid position or a missing playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info=
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		int position= info.position + this.listOffset;
		
		if(playlist != null &&
				playlist.isValidIndex(position)) {
			AudioItem item= playlist.getItem(position);

			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Group 6 opens the track info dialog through onContextItemSelected.
				menu.add(6, info.position, Menu.NONE, 
						com.mivorio.dev331365.app438304.R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(com.mivorio.dev331365.app438304.R.string.audio_context_menu_title);
			}
			
			if(ringtoneAllowed && hasPhoneHardware()) {
				menu.add(1,
					info.position, Menu.NONE, 
					com.mivorio.dev331365.app438304.R.string.audio_context_menu_ringtone);
			}
			if(notificationAllowed) {
				menu.add(2, 
					info.position, Menu.NONE, 
					com.mivorio.dev331365.app438304.R.string.audio_context_menu_notification_sound);
			}
			if(alarmAllowed) {
				menu.add(3, 
					info.position, Menu.NONE, 
					com.mivorio.dev331365.app438304.R.string.audio_context_menu_alarm_sound);
			}
			if(shareAllowed) {
				menu.add(4, info.position, Menu.NONE, 
					com.mivorio.dev331365.app438304.R.string.audio_context_menu_share);
			}
		}
	}


	/**
	 * Dialog 3 is an indeterminate progress dialog shown while track info loads. Dialog 2 is the
	 * info view itself, and it is kept in trackInfoView so onPrepareDialog can fill it. Both
	 * cancel and OK on dialog 2 go to listeners that hold this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
	    case 0:
	        dialog= DialogFactory.create(this);
	        break;

		case 3:
			ProgressDialog pdialog= new ProgressDialog(this);
			dialog= pdialog;
			pdialog.setMessage(getString(com.mivorio.dev331365.app438304.R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(
					new CancelLoadingListener(this));
			break;
		case 2:
			LayoutInflater inflater= LayoutInflater.from(this);
			trackInfoView= inflater.inflate(com.mivorio.dev331365.app438304.R.layout.audio_track_info, null);
			dialog= new AlertDialog.Builder(this)
				.setTitle(com.mivorio.dev331365.app438304.R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, 
						new CancelFlagOnClickListener(this))
				.setOnCancelListener(
						new CancelFlagOnCancelListener(this))
	            .create();
			break;
		default:
			dialog= super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater= getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev331365.app438304.R.menu.radio_list_options_menu, menu);

		// With the share provider on, the share intent is built now, so it reflects what is
		// playing when the menu is created. Without it, the share item is removed.
		if(shareProviderEnabled) {
			MenuItem item= menu.findItem(com.mivorio.dev331365.app438304.R.id.share);
			if(item != null) {
				ShareActionProvider provider= 
						(ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(com.mivorio.dev331365.app438304.R.id.share);
		}


		inflater.inflate(com.mivorio.dev331365.app438304.R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists. A spinner owed from before the
		// menu existed is shown now.
		if(refreshActionNeeded) {
			refreshMenuItem= menu.findItem(com.mivorio.dev331365.app438304.R.id.refresh);
			if(progressVisible) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem= null;
			menu.removeItem(com.mivorio.dev331365.app438304.R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		// After super, the activity drops its service reference, cancels any running info task,
		// and clears the background drawables so the bitmap is no longer held by the view.
		super.onDestroy();

		AudioService audioService= this.audioService;
		
    	if(trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask= null;
    	}
    	
    	pendingTrackItem= null;
    	
		this.audioService= null;

        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage= null;
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adapter positions are shifted by listOffset; a position that is still negative after the
		// shift is ignored.
		int playlistPosition= position + this.listOffset;
		if(playlistPosition >= 0) {
			playTrack(playlistPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled= true;
		
		switch(item.getItemId()) {
		case com.mivorio.dev331365.app438304.R.id.goto_current_track:
			if(this.playlist != null) {
				AudioService audioService= this.audioService;
			}
			Toast.makeText(this, com.mivorio.dev331365.app438304.R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			break;
		case com.mivorio.dev331365.app438304.R.id.refresh:
			// The scroll position is saved before expanding, because the expanded playlist reloads
			// the list and refreshListAdapter restores that position.
			this.savePlaybackPosition();
			expandPlaylist();
			break;
		case com.mivorio.dev331365.app438304.R.id.stop:
			if(audioService != null) {
				Intent intent= new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case com.mivorio.dev331365.app438304.R.id.share:
			startActivity(createShareIntent());
			break;
		default:
			handled= false;
		}
		
		// Ids not handled by the switch are tried as shuffle and repeat items, then by
		// ActionBarHelper, and finally by super. The repeat items count as handled only when a
		// playlist exists.
		if(!handled) {
			if(item.getItemId() == com.mivorio.dev331365.app438304.R.id.shuffle_mode_on) {
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
			}
			else if(item.getItemId() == com.mivorio.dev331365.app438304.R.id.shuffle_mode_off) {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			}
			else if(item.getItemId() == com.mivorio.dev331365.app438304.R.id.repeat_mode_off) {
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled= true;
				}
			}
			else if(item.getItemId() == com.mivorio.dev331365.app438304.R.id.repeat_mode_single) {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled= true;
				}
			}
			else if(item.getItemId() == com.mivorio.dev331365.app438304.R.id.repeat_mode_all) {
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled= true;
				}
			}
		}
		if(!handled) {
			handled= ActionBarHelper.onOptionsItemSelected(this, item);
		}
		if(!handled)
			handled= super.onOptionsItemSelected(item);
		
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();

		// Saving here means the scroll position and playlist position survive even when the
		// process is later killed without onStop.
		savePlaybackPosition();

		configRetained= false;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge in the activity's own
	 * preferences, where refreshListAdapter reads them back. Example: row 5 scrolled up by 12 px
	 * is stored as listIndex 5 and listTop -12. The playlist's player state name and current index
	 * are stored too, when a playlist exists.
	 */
	private void savePlaybackPosition() {
		int index= getListView().getFirstVisiblePosition();
		View view= getListView().getChildAt(0);
		int top= view == null ? 0 : view.getTop(); 

        SharedPreferences prefs= getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor= prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills dialog 2 from the trackInfo fields. An empty title shows the "no title" string.
		// For every other field, an empty value hides the heading, divider and text together, so
		// no empty section remains.
		if(id == 2) {
			if(showingTrackInfo) {
    			if(this.trackInfoView != null) {
    		   		View view;
    		   		
    		   		TextView titleText= (TextView)trackInfoView
    		   					.findViewById(com.mivorio.dev331365.app438304.R.id.title_text);
    		   		if(titleText != null) {
    		   			if(trackInfoTitle != null &&
        						trackInfoTitle.length() > 0)
    		   				titleText.setText(trackInfoTitle);
    		   			else
    		   				titleText.setText(
    		   						getString(com.mivorio.dev331365.app438304.R.string.track_has_no_title));
    		   		}
    		   		view= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.artist_heading);
        			View artistLine= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.artist_line);
    		   		TextView artistText= (TextView)trackInfoView
    		   					.findViewById(com.mivorio.dev331365.app438304.R.id.artist_text);
    	        	if(trackInfoArtist != null &&
    	        			trackInfoArtist.length() > 0) {
    		   			if(view != null)
    		   				view.setVisibility(View.VISIBLE);
    		   			if(artistLine != null)
    		   				artistLine.setVisibility(View.VISIBLE);
    		   			if(artistText != null) {
    		   				artistText.setText(trackInfoArtist);
    		   				artistText.setVisibility(View.VISIBLE);
    		   			}
    	        	}
    	        	else {
    		   			if(view != null)
    		   				view.setVisibility(View.GONE);
    		   			if(artistLine != null)
    		   				artistLine.setVisibility(View.GONE);
    		   			if(artistText != null)
    		   				artistText.setVisibility(View.GONE);    	        		
    	        	}

    	        	view= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.album_heading);
        			View albumLine= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.album_line);
    		   		TextView albumText= (TextView)trackInfoView
    		   					.findViewById(com.mivorio.dev331365.app438304.R.id.album_text);
    	        	if(trackInfoAlbum != null &&
    	        			trackInfoAlbum.length() > 0) {
    		   			if(view != null)
    		   				view.setVisibility(View.VISIBLE);
    		   			if(albumLine != null)
    		   				albumLine.setVisibility(View.VISIBLE);
    		   			if(albumText != null) {
    		   				albumText.setText(trackInfoAlbum);
    		   				albumText.setVisibility(View.VISIBLE);
    		   			}
    	        	}
    	        	else {
    		   			if(view != null)
    		   				view.setVisibility(View.GONE);
    		   			if(albumLine != null)
    		   				albumLine.setVisibility(View.GONE);
    		   			if(albumText != null)
    		   				albumText.setVisibility(View.GONE);    	        		
    	        	}

    	        	view= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.year_heading);
        			View yearLine= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.year_line);
    		   		TextView yearText= (TextView)trackInfoView
    		   					.findViewById(com.mivorio.dev331365.app438304.R.id.year_text);
    	        	if(trackInfoYear != null &&
    	        			trackInfoYear.length() > 0) {
    		   			if(view != null)
    		   				view.setVisibility(View.VISIBLE);
    		   			if(yearLine != null)
    		   				yearLine.setVisibility(View.VISIBLE);
    		   			if(yearText != null) {
    		   				yearText.setText(trackInfoYear);
    		   				yearText.setVisibility(View.VISIBLE);
    		   			}
    	        	}
    	        	else {
    		   			if(view != null)
    		   				view.setVisibility(View.GONE);
    		   			if(yearLine != null)
    		   				yearLine.setVisibility(View.GONE);
    		   			if(yearText != null)
    		   				yearText.setVisibility(View.GONE);    	        		
    	        	}

    	        	view= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.shoutcast_heading);
        			View shoutcastLine= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.shoutcast_line);
    		   		TextView shoutcastText= (TextView)trackInfoView
    		   					.findViewById(com.mivorio.dev331365.app438304.R.id.shoutcast_text);
    	        	if(trackInfoShoutcast != null &&
    	        			trackInfoShoutcast.length() > 0) {
    		   			if(view != null)
    		   				view.setVisibility(View.VISIBLE);
    		   			if(shoutcastLine != null)
    		   				shoutcastLine.setVisibility(View.VISIBLE);
    		   			if(shoutcastText != null) {
    		   				shoutcastText.setText(trackInfoShoutcast);
    		   				shoutcastText.setVisibility(View.VISIBLE);
    		   			}
    	        	}
    	        	else {
    		   			if(view != null)
    		   				view.setVisibility(View.GONE);
    		   			if(shoutcastLine != null)
    		   				shoutcastLine.setVisibility(View.GONE);
    		   			if(shoutcastText != null)
    		   				shoutcastText.setVisibility(View.GONE);    	        		
    	        	}

    	        	view= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.description_heading);
        			View descLine= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.description_line);
    		   		TextView descText= (TextView)trackInfoView
    		   					.findViewById(com.mivorio.dev331365.app438304.R.id.description_text);
    	        	if(trackInfoDescription != null &&
    	        			trackInfoDescription.length() > 0) {
    		   			if(view != null)
    		   				view.setVisibility(View.VISIBLE);
    		   			if(descLine != null)
    		   				descLine.setVisibility(View.VISIBLE);
    		   			if(descText != null) {
    		   				descText.setText(trackInfoDescription);
    		   				descText.setVisibility(View.VISIBLE);
    		    			ScrollView scrollView= (ScrollView)trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.scrollview);
    		    			// Posted so the saved scroll offset is applied after the description
    		    			// has been laid out.
    		    			if(scrollView != null)
    		    				scrollView.post(new ScrollRunnable(this, scrollView));
    		   			}
    	        	}
    	        	else {
    		   			if(view != null)
    		   				view.setVisibility(View.GONE);
    		   			if(descLine != null)
    		   				descLine.setVisibility(View.GONE);
    		   			if(descText != null)
    		   				descText.setVisibility(View.GONE);    	        		
    	        	}
    			}
    		}
    	}
    	else if(id == 3) {
    		// Chooses the loader by item kind. A live stream gets StreamInfoTask on its URI. An
    		// asset gets AssetInfoTask on a descriptor opened from the app assets. Anything else
    		// gets FileTrackInfoTask on its URI. Each task reports back through a callback that
    		// holds this activity and the item.
    		if(this.pendingTrackItem != null) {

    			if(this.pendingTrackItem.getTrackType().isLiveStream()) {
    			    AudioItem saveTrackItem= this.pendingTrackItem;
    			    this.pendingTrackItem= saveTrackItem;
    				TrackInfoCallback callback=
    						new TrackInfoCallback(this, saveTrackItem);
    				StreamInfoTask streamInfoTask= new StreamInfoTask(callback);
    				this.trackInfoTask= streamInfoTask;
    				streamInfoTask.execute(new String[] {saveTrackItem.getUri()});
    			}
    			else {
    			    AudioItem saveTrackItem= this.pendingTrackItem;
    			    this.pendingTrackItem= saveTrackItem;
    				TrackInfoCallback2 callback=
    						new TrackInfoCallback2(this, saveTrackItem);
    				if(this.pendingTrackItem.isAsset()) {
    					AssetInfoTask assetInfoTask= 
    							new AssetInfoTask(callback);
    					this.trackInfoTask= assetInfoTask;
						try {
							String fileName= this.pendingTrackItem.getUri();
							// Asset names are relative to the playlist folder when it has one:
							// folder "radio" and URI "a.mp3" open "radio/a.mp3".
							String folder= this.playlist != null ? this.playlist.getFolder() : null;
							if(folder != null && 
									!"".equals(folder)) {
								fileName= folder + "/" + fileName;
							}
	                        AssetFileDescriptor descriptor= getAssets().openFd(fileName);
	                        assetInfoTask.execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
		    				this.pendingTrackItem= null;
		    				if(uiHandler!=null)
			    				uiHandler.post(new ShowTrackInfoRunnable(this, saveTrackItem));
						}
    				}
    				else {
        				FileTrackInfoTask fileInfoTask= new FileTrackInfoTask(callback);
        				this.trackInfoTask= fileInfoTask;
        				fileInfoTask.execute(new String[] {saveTrackItem.getUri()});
    				}
    			}
    		}
    		else if(uiHandler!=null) {
				uiHandler.post(new TrackInfoErrorRunnable(this));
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

		// Only expandable playlists resync on restart. An EXPANDED status expands again, and SAVED
		// reloads the saved copy with a one-day maximum age. Any other status leaves the current
		// playlist as it is.
		if(playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status= Radio86233_PlaylistManager.getStatus(this);
			if(status== PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status== PlaylistStatus.SAVED) {
				loadPlaylist(60000 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState= savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list state is applied once and then dropped, so a later resume without recreation
		// keeps the user's current scroll.
		if(savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			this.savedListState= null;
		}
		
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause resets the flag.
		configRetained= true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		savedListState= getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		if(pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while track info is showing;
		// otherwise the last stored trackInfoScrollY is not written again.
		if(showingTrackInfo &&
				trackInfoView != null) {
   			View scrollView= trackInfoView.findViewById(com.mivorio.dev331365.app438304.R.id.scrollview);
   			if(scrollView != null) {
   				trackInfoScrollY= scrollView.getScrollY();
   				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
   			}
		}

    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressVisible);
    	outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	
    	outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

    	ActivityTracker.onStart(this);
		
		ActionBarHelper.refresh(getSupportActionBar(), actionBarTheme);
		
		playbackSource= PodcastPreferences.getDefaultPlayMode(this);

    	// Binds with a START intent and PLAYER_TYPE 3, at most once until onStop. Each receiver is
    	// registered only while its field is null, so starts without a matching stop never
    	// register twice.
    	if(!this.serviceBound &&
    			!this.serviceBinding) {
        	this.serviceBinding= true;
        	
			Intent intent= new Intent("com.mivorio.dev331365.app438304.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
	    	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	if(audioServiceReceiver == null) {
    		IntentFilter filter= new IntentFilter(
    				"com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
    		filter.addAction(
    				"com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction(
    				"com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
    		filter.addAction(
    				"com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
    		filter.addAction(
    				"com.mivorio.dev331365.app438304.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver= new AudioServiceReceiver(this);
    		if(audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}
    	if(ringtoneReceiver == null) {
    		IntentFilter filter= new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver= new SetRingtoneReceiver(this);
    		if(ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, filter);
    		}
    	}
    	if(this.playlistReceiver == null) {
    		IntentFilter filter= new IntentFilter("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver= new PlaylistManagerReceiver(this);
    		if(playlistReceiver != null) {
    			registerReceiver(playlistReceiver, filter);
    		}
    	}
    	
		// Runs after binding is requested, but the service may not be connected yet, in which case
		// this returns without changes.
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {

		super.onStop();
		
		// An expandable playlist is saved on the way out unless the manager is already saving.
		if(playlistExpandable &&
				!Radio86233_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if(trackInfoLoader != null) {
	    	trackInfoLoader.cancel(true);
	    	trackInfoLoader= null;
    	}
    	// Undoes what onStart set up, in reverse: unbinds the service and unregisters each
    	// receiver, then nulls the fields so the next onStart sets them up again.
    	if(serviceBound) {
    		unbindService(audioConnection);
    		this.serviceBound= false;
    		this.serviceBinding= false;
    	}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver= null;
		}
		if(this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver= null;
		}
   	
		if(this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver= null;
		}

		// Cached views are dropped so they are found again after restart. A null trackTitleText
		// also lets refreshNowPlaying set the title again.
		trackTitleText= null;
		seekBar= null;
		
		hideRefreshProgress();

		ActivityTracker.onStop(this);
	}

	/**
	 * Removes the spinner when the menu item exists, and always clears the owed-spinner flag.
	 */
	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible= false;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService= this.audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio86233 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			usesAudioCache();
		}

	}

	/**
	 * Listens for AudioService notifications and takes action on the buttons and
	 * icons.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio86233 radio;
		
		public AudioServiceReceiver(Radio86233 radio) {
			super();
			this.radio= radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action= intent.getAction();
			// Every broadcast is ignored unless the service is playing this screen's playlist, so
			// another playlist's playback leaves this screen alone.
			if(radio.isPlayingThisPlaylist()) {
				if("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
					String currentState=
							intent.getStringExtra(
									"com.mivorio.dev331365.app438304.extra.STATE");
					intent.getIntExtra(
							"com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 
							0);
					// The state travels as an enum name string; PlayerState.valueOf maps it back,
					// so a null or unknown name would throw.
					switch(PlayerState.valueOf(currentState)) {
					// Preparing shows the new title and the pause button, starts the ticker and
					// zeroes the progress before audio begins.
					case Preparing:
						if(radio.audioService != null)
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						radio.updatePlayPauseButtons(true);
						startElapsedTime(radio);
						if(radio.seekBar != null)
							radio.seekBar.setProgress(0);
						radio.setElapsedText("0:00");
						break;
					// Stopped resets the progress, shows play and stops the ticker while keeping
					// the time visible. A real title is blanked; the no_track text is left in
					// place.
					case Stopped:
						resetProgress(radio);
						radio.updatePlayPauseButtons(false);
						stopElapsedTime(radio);
						if(radio.currentTimeText != null)
							radio.currentTimeText.setVisibility(View.VISIBLE);
						if(radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track)))
							radio.setTrackTitle("");
						break;
					case Playing:
						hasSeekBar();
						showsElapsedTime();
						radio.refreshNowPlaying();
						radio.updatePlayPauseButtons(true);
						startElapsedTime(radio);
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						stopElapsedTime(radio);
						break;
					default:
						break;
					}
					// The list redraws after every state change so row indicators follow the
					// player.
					BaseAdapter adapter= (BaseAdapter)radio.getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
					if(radio.seekBar != null) {
						// SEEK_POSITION is in milliseconds and defaults to 0; it moves the seek
						// bar only when one has been found, but the elapsed text is updated either
						// way.
						int position= intent.getIntExtra(
								"com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						radio.setElapsedText(formatTime(position));
					}
					else {
						showsElapsedTime();
						int position= intent.getIntExtra(
								"com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
						radio.setElapsedText(formatTime(position));
					}
				}
				else if("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					showsNowPlayingText();
					String text= intent.getStringExtra(
									"com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
					boolean ignoreText= false;
					// Empty text becomes the no_track string. Otherwise the text is replaced by ""
					// when the player is stopped and a real title was on screen, which keeps the
					// blank title set by the Stopped case.
					if(text == null ||
							text.length() == 0)
						text= radio.getString(R.string.no_track);
					else
						ignoreText= (radio.audioService != null) &&
								(radio.audioService.getState() == PlayerState.Stopped) &&
								(radio.statusText != null) &&
								!radio.statusText.equals(radio.getString(R.string.no_track));
		    		if(ignoreText)
		    			text= "";
					radio.setTrackTitle(text);
				}
				else if("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
					// nothing to update for a track change
				}
				else if("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
					String error= intent.getStringExtra(
							"com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
					if(error != null) {
						// A non-null error message replaces the track title; a missing message
						// leaves the title as it was.
						radio.setTrackTitle(error);
					}
				}
			}
		}

	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio86233 radio;
		
		public PlaylistManagerReceiver(Radio86233 radio) {
			super();
			this.radio= radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action= intent.getAction();
			
			if("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// isCurrent is computed before radio.playlist is replaced, so it compares the
				// service with the old playlist. A service with no playlist also counts as
				// current.
				boolean isCurrent= radio.audioService != null &&
						(radio.audioService.getPlaylist() == null ||
							radio.audioService.getPlaylist().isSameAs(
									radio.playlist));
				
				RepeatMode repeatMode= getDefaultRepeatMode();
				PlaylistMode playlistMode= radio.getPlaylistMode();
				Playlist playlist= Radio86233_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					// The loaded playlist gets the default repeat mode, OFF, and the stored
					// shuffle mode before the service and list see it.
					radio.playlist= playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					syncServicePlaylist(radio, radio.playlist);
					radio.refreshListAdapter(radio.getListView());
					// The loaded copy is saved straight back through the manager.
					radio.savePlaylist();
					if(isCurrent) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.commitPlaylist();
					}
					hasSeekBar();
					showsElapsedTime();
		    		radio.refreshNowPlaying();
		        	// While paused, refreshNowPlaying may still have started the ticker, so it is
		        	// stopped again here.
		        	if(radio.audioService != null &&
		        			radio.isPlayingThisPlaylist() &&
		        			radio.audioService.getState() == PlayerState.Paused) {
		        		stopElapsedTime(radio);
		        	}
		        	usesAudioCache();
				}
			}
			else if("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved copy could be loaded, so the playlist is built again from resources by
				// expansion.
				radio.expandPlaylist();
			}
			else if("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same installation as PLAYLIST_LOADED, without the save or the pause check; the
				// spinner is hidden in every case, even when no playlist came back.
				boolean isCurrent= radio.audioService != null &&
						(radio.audioService.getPlaylist() == null ||
							radio.audioService.getPlaylist().isSameAs(
									radio.playlist));
				
				RepeatMode repeatMode= getDefaultRepeatMode();
				PlaylistMode playlistMode= radio.getPlaylistMode();
				Playlist playlist= Radio86233_PlaylistManager.getCurrentPlaylist();
				if(playlist != null) {
					radio.playlist= playlist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					syncServicePlaylist(radio, radio.playlist);
					radio.refreshListAdapter(radio.getListView());
					if(isCurrent) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.commitPlaylist();
					}
					usesAudioCache();
				}
				radio.hideRefreshProgress();
			}
			else if("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			}
			else if("com.mivorio.dev331365.app438304.Radio86233.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				PlaylistStatus status= null;
				// The status travels as an enum name; only ERROR_EXPANDING needs action, which is
				// to hide the spinner started by expandPlaylist.
				String statusName= intent.getStringExtra(
						"com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
				if(statusName != null) {
					status= PlaylistStatus.valueOf(statusName);
				}
				if(status != null) {
					switch(status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio86233 radio;
		
		public SetRingtoneReceiver(Radio86233 radio) {
			super();
			this.radio= radio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action= intent.getAction();
			
			if(!"com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action);
			}
		}

	}
}
