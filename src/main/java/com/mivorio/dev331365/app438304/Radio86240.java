/*
 * A list activity that plays a radio playlist. It binds an AudioService in onStart and commands it
 * with startService intents built from the service's own action names. The playlist is either
 * built straight from array resources, or, when it is expandable, loaded and expanded by
 * Radio86240_PlaylistManager. The manager receives the playlist through a static setter and
 * answers with broadcasts. Three receivers, registered in onStart and dropped in onStop, read and
 * write this activity's package-visible fields (playlist, audioService, statusText, seekBar) to
 * keep the controls in step. Preferences keep the list scroll position, the shuffle mode and the
 * repeat mode.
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
import android.text.format.DateUtils;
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

public class Radio86240 extends SherlockListActivity implements View.OnClickListener {

	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * A value of -1 means no theme has been resolved yet. onCreate resolves it once, and the
	 * action bar, share fallback and menu code all reuse it.
	 */
	int themeId = -1;
	/**
	 * Gates both adding the Share entry to a row's context menu and acting on it in
	 * onContextItemSelected.
	 */
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share action from the options menu.
	 */
	private boolean showShareAction = false;
	private static boolean sDefaultEnabled = true;
	/**
	 * The track-info values are filled into the info dialog by onPrepareDialog. They survive
	 * recreation through onSaveInstanceState and onCreate.
	 */
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Left package-visible so the service receiver can move it directly. onStop clears it, and
	 * resetProgress looks it up again.
	 */
	SeekBar seekBar;

	/**
	 * Found lazily by setElapsedTime. startProgressTimer does nothing until this view has been
	 * found.
	 */
	TextView timeCurrentView;

	/**
	 * used to post work to the UI thread
	 */
	private final Handler handler = new Handler();
	/**
	 * Started and stopped by startProgressTimer and stopProgressTimer as state broadcasts arrive.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnableAlt2(this));

	/**
	 * service connections
	 */
	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
	/**
	 * Callers check this for null first, either directly or through isPlaybackActive, which needs
	 * it non-null. onDestroy clears it.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Stops onStart and playTrack from binding again while a bind is already in flight. onStop
	 * resets it together with serviceBound after unbinding.
	 */
	private boolean bindPending = false;
	private boolean configChanging;
	boolean showTimeOnNextBlink = false;

	/**
	 * theme helper
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * general use toast
	 */
	private Toast toast = null;

	/**
	 * customizations
	 */
	private boolean ringtoneEnabled = false;
	/**
	 * These flags gate both adding the matching context-menu entries and acting on them.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;

	/**
	 * Mirrors the last text given to setTrackTitle, even when the title view is missing. The
	 * receivers compare it with the no-track string, and it is saved across recreation.
	 */
	String statusText;

	/**
	 * The SAVE intent carries only the file name. The playlist itself goes through the manager's
	 * static current playlist, so it must be set before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.action.SAVE", null, this, Radio86240_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86240_playlist.json");
		Radio86240_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its top pixel offset so bindPlaylistAdapter can restore
	 * them with setSelectionFromTop. For example, row 7 scrolled 12 px under the top edge stores
	 * listIndex 7 and listTop -12. An empty list stores offset 0. These keys live in the
	 * activity's own preferences, separate from the shared file that holds the modes.
	 */
	private void savePlaybackState() {
		int currentItem = this.getListView().getFirstVisiblePosition();
		View child = this.getListView().getChildAt(0);
		int offset = child == null ? 0 : child.getTop();
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", currentItem);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	Playlist playlist;
	AudioCacheStore audioCacheStore;
	private boolean playlistExpandable;
	/**
	 * When set, the next bindPlaylistAdapter may start track 0 once, and then clears the flag.
	 */
	boolean needsListRefresh;
	/**
	 * Set in onRestoreInstanceState and applied once in onResume, which then clears it.
	 */
	private Parcelable listState;

	/**
	 * The first call creates the adapter. Later calls swap the playlist into the existing adapter,
	 * so the list keeps its adapter object. Either way, the saved scroll position is reapplied
	 * afterwards.
	 */
	void bindPlaylistAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio86240);
				this.setListAdapter(adapter);
			} else {
				PlaylistAdapter plAdapter = (PlaylistAdapter) (this.getListAdapter());
				if (plAdapter != null) {
					plAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);

			if (settings != null) {
				int currentItem = settings.getInt("listIndex", 0);
				int offset = settings.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(currentItem, offset);
			}

			// && binds tighter than ||, so an idle service always starts track 0. A stopped
			// service starts it only if it holds a different playlist. The flag is cleared in both
			// outcomes.
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean playlistActive = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isStopped() && !playlistActive) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Resolution order: the saved PLAYLIST_MODE preference, then the activity's playlist, then the
	 * service, then SEQUENTIAL. A saved value must be an exact enum name, or valueOf throws.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null);
		PlaylistMode result = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Both the activity's playlist and the service's playlist are updated, because they may be
	 * different objects. The mode is persisted for getPlaylistMode. Menu callers pass null, so no
	 * toast is shown for them.
	 */
	private void setPlaylistMode(PlaylistMode value, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(value);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(value);
		}

		SharedPreferences pref = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", value.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The repeat mode goes to the service itself rather than to its playlist, and to the local
	 * playlist. REPEAT_MODE is persisted so the repeat box can cycle from it.
	 */
	private void setRepeatMode(RepeatMode value, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(value);
		}
		if (playlist != null) {
			playlist.setRepeatMode(value);
		}

		SharedPreferences pref = getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", value.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * One Toast is created lazily with empty text and reused. Later calls change its text and show
	 * it again instead of building a new toast.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is requested and the service is playing this
	 * activity's playlist; otherwise the play button shows. For example, playing=true while the
	 * service plays another playlist still shows play.
	 */
	void updatePlayButtons(boolean playing) {
		boolean isStopped = true;
		if (playing) {
			if (isPlaybackActive()) {
				isStopped = false;
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isStopped) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isStopped) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * true when the given uri has a cached file on disk
	 */
	boolean isCached(String uri) {
		// Returns false when the cache service is not bound or the uri is null or empty. Otherwise
		// it checks that the service's file path for the uri exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.commitPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					// audioService is non-null here, because isPlaybackActive returned true.
					Intent startIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(startIntent);
				} else if (playlist != null) {
					// With no active playback, prev and next only move the local playlist's index
					// and redraw the rows. The service is not told.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(startIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The saved mode picks the next one: OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev331365.app438304.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
				default:
					break;
				}
			}
		}
	}

	/**
	 * Builds "title (artist, album, genre)", skipping missing parts. The value read from getGenre
	 * is the one named yearName. For example, title "Song", artist "A", no album, genre "Jazz"
	 * gives "Song (A, Jazz)". Video items get their uri appended after a space. Untitled items use
	 * the uri alone. The result is always wrapped in the listening_to string.
	 */
	private String buildTrackLabel(AudioItem track) {
		String trackTitle = "";
		if (track != null) {
			String trackName = track.getTitle();
			if (trackName != null && trackName.length() > 0) {
				String artistName = track.getArtist();
				String albumName = track.getAlbum();
				String yearName = track.getGenre();
				boolean hasArtist = (artistName != null && artistName.length() > 0);
				boolean hasAlbum = (albumName != null && albumName.length() > 0);
				boolean hasYear = (yearName != null && yearName.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle = trackName + " (";
					if (hasArtist) {
						trackTitle += artistName;
						if (hasAlbum) {
							trackTitle += ", " + albumName;
						}
						if (hasYear) {
							trackTitle += ", " + yearName;
						}
					} else if (hasAlbum) {
						trackTitle += albumName;
						if (hasYear) {
							trackTitle += ", " + yearName;
						}
					} else {
						if (hasYear) {
							trackTitle += yearName;
						}
					}
					trackTitle += ")";
				} else {
					trackTitle = trackName;
				}

				if (track.isVideo()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += track.getUri();
				}
			} else {
				String fileName = track.getUri();
				if (fileName != null && fileName.length() > 0) {
					trackTitle = track.getUri();
				}
			}
		}
		String value = getString(R.string.listening_to, trackTitle);
		return value;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, and appends the
	 * uri for video. Otherwise it labels the local current item. If both give nothing, it shares
	 * the action-bar title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isVideo()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildTrackLabel(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent result = new Intent(android.content.Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return result;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        int position = item.getItemId();
        boolean handled = false;
        if (position != -1) {
	        position += this.listOffset;
	        switch(item.getGroupId()) {
	        case 1:
	        	if (ringtoneEnabled) {
	            	setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        case 2:
	        	if (notificationEnabled) {
	            	setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        case 3:
	        	if (alarmEnabled) {
	            	setAsRingtone(position, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        case 4:
	        	if (shareEnabled) {
	        		Intent shareIntent = null;
	        		String shareText = "";
	        		if (playlist != null) {
	                	AudioItem audioItem = playlist.getItem(position);
	            		if (audioItem != null) {
	                		shareText = buildTrackLabel(audioItem);
	                		if (shareText.length() == 0) {
	                			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
	                		}
	            			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	                		shareIntent.setType("text/plain");
	                		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	            		} else {
		        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            		}
	        		} else {
	        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		}
	            	if (shareIntent != null) {
	            		startActivity(shareIntent);
	            	}
	        	}
	        	break;
	        case 6:
	        	if (playlist != null) {
	        		AudioItem infoItem = playlist.getItem(position);
	        		if (infoItem != null) {
		        		infoItem.getTrackType().isLiveStream();
		        		// The item is stored before showDialog so onPrepareDialog can find it and
		        		// start the lookup.
		        		pendingTrackItem = infoItem;
		        		this.showDialog(DIALOG_GET_TRACK_INFO);
	        		}
	        	}
	        	break;
	        case 11:
	        {
	        	if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(position);
		        	// Live streams and non-cacheable items are skipped. The bound cache service is
		        	// used when available; otherwise a DOWNLOAD intent with AUTOPLAY true goes to
		        	// the cache service.
		        	if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
		        		if (audioCacheService != null) {
	    					audioCacheService.requestDownload(audioItem.getUri(), false, true);
	    				} else {
	    					Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    					intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
	    					intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", true);
	    					startService(intent);
	    				}
		        	}
	        	}
	        }
	        break;
	        case 12:
	        {
	        	if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(position);
		        	if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
		        		if (audioCacheService != null) {
	    					// Same as the case above, with autoplay off in both the direct call
	    					// and the intent extra.
	    					audioCacheService.requestDownload(audioItem.getUri(), false, false);
	    				} else {
	    					Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    					intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
	    					intent.putExtra("com.mivorio.dev331365.app438304.extra.AUTOPLAY", false);
	    					startService(intent);
	    				}
		        	}
	        	}
	        }
	        break;
	        case 13:
	        {
	        	if (playlist != null) {
		        	// Cancelling needs the bound cache service. Unlike download and delete, there
		        	// is no intent fallback.
		        	if (audioCacheService != null) {
		        		AudioItem audioItem = playlist.getItem(position);
		        		if (audioItem != null) {
		        			audioCacheService.cancelDownload(audioItem.getUri());
		        		}
		        	}
	        	}
	        }
	        break;
	        case 14:
	        {
        		playTrack(position);
	        }
	        break;
	        case 15:
	        {
        		playTrack(position);
	        }
	        break;
	        case 16:
        		if (audioService != null && playlist != null) {
        			boolean isCurrentTrack = false;
        			// Pause and stop act only when the row is the service's current track in the
        			// same playlist. Autoplay is turned off first, so the service does not move on
        			// by itself.
        			if (playlist.isSameAs(audioService.getPlaylist())) {
        				if (playlist.isCurrentIndex(position)) {
        					isCurrentTrack = true;
        				}
        			}
        			if (isCurrentTrack) {
                		audioService.commitPlaylist();
                		audioService.setAutoPlay(false);
            			Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            			 startService(startIntent);
        			}
        		}
		        break;
	        case 17:
        		if (audioService != null && playlist != null) {
        			boolean isCurrentTrack = false;
        			if (playlist.isSameAs(audioService.getPlaylist())) {
        				if (playlist.isCurrentIndex(position)) {
        					isCurrentTrack = true;
        				}
        			}
        			if (isCurrentTrack) {
                		audioService.commitPlaylist();
                		audioService.setAutoPlay(false);
            			Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            			 startService(startIntent);
        			}
        		}
		        break;
	        case 18:
	        	if (audioService != null && playlist != null) {
	        		boolean isCurrentTrack = false;
	        		if (playlist.isSameAs(audioService.getPlaylist())) {
	        			if (playlist.isCurrentIndex(position)) {
	        				isCurrentTrack = true;
	        			}
	        		}
	        		// Resets the item's progress. The service is released if the item is current,
	        		// and the cached position is set to 0. Rows are redrawn only if either step
	        		// happened.
	        		boolean setProgress = false;
	        		if (isCurrentTrack) {
	            		audioService.commitPlaylist();
	            		audioService.setAutoPlay(false);
	            		audioService.release();
	        			setProgress = true;
	        		}
	        		if (audioCacheService != null) {
	        			audioCacheService.setProgress(playlist.getItemUri(position), 0);
	        			setProgress = true;
	        		}
	        		if (setProgress) {
	        			BaseAdapter adapter = (BaseAdapter) getListAdapter();
	        			if (adapter != null) {
	        				adapter.notifyDataSetChanged();
	        			}
	        		}
	        	}
	        	break;
	        case 19:
	        	if (playlist != null) {
		        	AudioItem audioItem = playlist.getItem(position);
		        	if (audioItem != null) {
		        		// Uses the bound cache service when available; otherwise a DELETE intent
		        		// carries the uri.
		        		if (audioCacheService != null) {
		        			audioCacheService.deleteCache(audioItem.getUri());
		        		} else {
		        			Intent intent = new Intent("com.mivorio.dev331365.app438304.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        			intent.putExtra("com.mivorio.dev331365.app438304.extra.FROM_URI", audioItem.getUri());
		        			this.startService(intent);
		        		}
		        	}
	        	}
	        	break;
	        default:
	    		return super.onContextItemSelected(item);
	        }
	        handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
        return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id rather than replacing it.
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) v.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A color that fails to parse is ignored, and the title keeps its layout
						// color.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// set the on click listeners for the player controls
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// The theme is resolved only while still at -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.resolveTheme(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setDisplayOptions(bar, false, themeHelper.getOption(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		imageView = (ImageView) findViewById(R.id.background_image);
		if (imageView != null) {
			BitmapLoader.loadResourceIntoView(imageView, getResources(), R.drawable.radio86240_background_image);
		}

		View scrim = findViewById(R.id.background_frosting);
		if (scrim != null) {
			scrim.setBackgroundColor(0x7f333333);
		}

		// True when the info dialog was showing or a lookup was pending. In that case the load
		// below passes a maximum age of 0 instead of one day.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		needsListRefresh = false;

		// The manager's answer arrives as a broadcast. PLAYLIST_NOT_LOADED makes the receiver
		// start an expansion.
		if (!Radio86240_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio86240_track_types, R.array.Radio86240_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio86240/radio_playlist_438304_331365_86240").
						setResources(this, R.array.Radio86240_track_files,
								R.array.Radio86240_track_titles,
								R.array.Radio86240_track_descriptions,
								R.array.Radio86240_track_types).
								setLoadMode(PlaylistLoadMode.AUTOMATIC).
								setPlaylistMode(getPlaylistMode()).
								setRepeatMode(RepeatMode.OFF).
								setOwner(this.getClass().getName()).
								build();
				this.bindPlaylistAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// A restored activity keeps its saved expandable flag; a fresh one recomputes it.
				refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio86240_track_types, R.array.Radio86240_track_files);
			}
			// Shows the spinner, or defers it until the menu exists, while the manager is still
			// working.
			if (Radio86240_PlaylistManager.isSavingOrExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceBinder.start(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	private int rotation = -1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids store the adapter position, not the playlist index. onContextItemSelected adds
        // listOffset again when a choice is made.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
        	AudioItem currentItem = playlist.getItem(position);
	    	if (currentItem != null) {
		        menu.setHeaderTitle(currentItem.getTitle());
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	        // The ringtone entry also needs a phone service. Notification and alarm entries do
	        // not.
	        if (ringtoneEnabled && hasPhoneService()) {
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationEnabled) {
	            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmEnabled) {
	            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
			if (shareEnabled) {
		        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
        }
	}

	/**
	 * Returns false only when telephony reports PHONE_TYPE_NONE. It returns true when there is no
	 * telephony manager.
	 */
	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = true;
		if (manager != null) {
			int phoneType = manager.getPhoneType();
			switch (phoneType) {
			case TelephonyManager.PHONE_TYPE_NONE:
				result = false;
				break;
			default:
				break;
			}
		}
		return result;
	}

	static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_SHOWING_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		LayoutInflater factory;

		switch (id) {
		case DIALOG_ABOUT:
			return DialogFactory.create(this);
		case DIALOG_SHOWING_TRACK_INFO:
			factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        return new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
            .setOnCancelListener(new TrackInfoCancelListener(this))
            .create();
		case DIALOG_GET_TRACK_INFO:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
            ((ProgressDialog) dialog).setOnCancelListener(new TrackInfoProgressCancelListener(this));
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareAction = menu.findItem(R.id.share);
			if (shareAction != null) {
				ShareActionProvider provider = (ShareActionProvider) shareAction.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		}	else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService tempService = audioService;
		// Cancelling the lookup stops its callback from reaching this destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
        // Drawables are detached so the background bitmap is no longer held through the view.
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The local index is set first. The item is read from the adapter at the same position, and a
	 * null item sends nothing. The service gets the playlist, commits it, has autoplay turned off,
	 * and then receives PLAY with TRACK_INDEX.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.commitPlaylist();
				audioService.setAutoPlay(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.mivorio.dev331365.app438304.extra.TRACK_INDEX", position);
				startService(startIntent);

				// Clearing the cached view lets updatePlaybackUi set the title again, because it
				// writes the title only when this view is null.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
					// The same play intent is used to bind, and the UI is refreshed after the
					// connection arrives instead of now.
					bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so the rebind after expansion returns to the
			// same rows.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// ActionBarHelper, and then super, get the item only when this method left it unhandled.
		return handled || ActionBarHelper.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Every pause saves the scroll position that bindPlaylistAdapter restores.
		savePlaybackState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SHOWING_TRACK_INFO) {
			if (this.showingTrackInfo && trackInfoView != null) {
            	TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            	if (titleText != null) {
            		if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
            		} else {
						titleText.setText(getString(R.string.track_has_no_title));
            		}
            	}
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			boolean hasArtist = (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0);
    			if (hasArtist) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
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
    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
    			boolean hasAlbum = (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0);
    			if (hasAlbum) {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.VISIBLE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.VISIBLE);
    				}
    				if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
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
    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
    			boolean hasYear = (this.trackInfoYear != null && this.trackInfoYear.length() > 0);
    			if (hasYear) {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.VISIBLE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.VISIBLE);
    				}
    				if (yearText != null) {
						yearText.setText(this.trackInfoYear);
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
    			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			boolean hasShoutcast = (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0);
    			if (hasShoutcast) {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.VISIBLE);
    				}
    				if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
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
    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
    			boolean hasDescription = (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0);
    			if (hasDescription) {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.VISIBLE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.VISIBLE);
    				}
    				if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted rather than run directly, so it runs on a later message-loop
							// pass after the text has been set.
							scroller.post(new ScrollRunnable3(this, scroller));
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
		} else if (id == DIALOG_GET_TRACK_INFO) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				pendingTrackItem = item;
				// Live streams are queried by uri. Asset items open a descriptor under the
				// playlist folder; for example, folder "music" and uri "a.mp3" give "music/a.mp3".
				// Other items are read as files.
				if (item.getTrackType().isLiveStream()) {
					ShoutcastMetadataHandlerAlt callback = new ShoutcastMetadataHandlerAlt(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					TrackInfoCallbackAlt2 callback = new TrackInfoCallbackAlt2(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							String assetRoot = playlist != null ? playlist.getFolder() : null;
							if (assetRoot != null && !("".equals(assetRoot))) {
								path = assetRoot + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable3(this, item));
							}
						}
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, such as after recreation lost it, a runnable is posted to
				// report that there is no track.
				if (handler != null) {
					handler.post(new NoTrackRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react. EXPANDED expands again, and SAVED reloads with a
		// one-day maximum age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio86240_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state from onRestoreInstanceState is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				int scrollY = v.getScrollY();
				trackInfoScrollY = scrollY;
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.refresh(this.getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds with the START action unless a bind is already bound or pending.
		if (!serviceBound) {
			if (!bindPending) {
				bindPending = true;
				Intent startIntent = new Intent("com.mivorio.dev331365.app438304.audio.action.START", null, this, AudioService.class);
				startIntent.putExtra("com.mivorio.dev331365.app438304.extra.PLAYER_TYPE", 3);
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// Each receiver is registered only while its field is null, matching the
		// unregister-and-clear steps in onStop.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev331365.app438304.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio86240$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio86240$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio86240$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on leaving, unless the manager is still saving or
		// expanding.
		if (playlistExpandable && !Radio86240_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up again after restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Needs mounted external storage and a valid item. Live streams are refused. The ringtone type
	 * needs a phone service, but notification and alarm types do not. The result comes back
	 * through the SetRingtoneService broadcasts.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Throws for any type other than the three RingtoneManager constants. Every caller in this
	 * class passes one of them.
	 */
	private String getRingtoneTypeName(int type) {
		String value = null;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			value = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			value = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			value = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return value;
	}

	private TextView trackTitleView;
	AudioItem pendingTrackItem;
	AudioCacheService audioCacheService;
	private ImageView imageView;
	private boolean refreshPending;
	String trackInfoTitle;
	int trackInfoScrollY;
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	private Radio86240$AudioServiceReceiver audioReceiver;
	private Radio86240$SetRingtoneReceiver ringtoneReceiver;
	private Radio86240$PlaylistManagerReceiver playlistReceiver;
	private boolean refreshActionNeeded;
	private MenuItem refreshMenuItem;
	private LoadTask loadTask;

	/**
	 * statusText is updated even when the view cannot be found, so the text survives to be saved
	 * and compared.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void setElapsedTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Nothing starts until timeCurrentView has been found, normally by an earlier setElapsedTime
	 * call.
	 */
	void startProgressTimer() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}

	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setElapsedTime("0:00");
	}

	boolean cacheServiceBound;
	/**
	 * Offset between adapter positions and playlist indices. It is added in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private int listOffset;

	/**
	 * Builds an empty, named playlist and hands it to the manager through the static setter. The
	 * resource ids travel as extras so the manager can fill the playlist. SAVE_AFTER_EXPANDING
	 * makes the manager also save the result. The spinner shows until PLAYLIST_EXPANDED or an
	 * error arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio86240_PlaylistManager.class);

		Playlist expandedPlaylist = new PlaylistBuilder(this).setName("Radio86240/radio_playlist_438304_331365_86240").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwner(this.getClass().getName()).
				build();
		if (expandedPlaylist != null) {
			Radio86240_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILES_RES_ID", R.array.Radio86240_track_files);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio86240_track_titles);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio86240_track_descriptions);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio86240_track_types);
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86240_playlist.json");
			intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the existing one is rebound instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistAdapter(getListView());
		}
	}

	private void loadPlaylist(long timeLimit) {
		Intent intent = new Intent("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.action.LOAD", null, this, Radio86240_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.FILENAME", "Radio86240_playlist.json");
		// The manager receives this maximum age for the saved file: one day on a normal start, 0
		// when track info is being restored.
		intent.putExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.MAX_AGE_MILLISECS", timeLimit);
		startService(intent);
	}

	/**
	 * Acts only while the service plays this playlist. A position of -1 shows "0:00". While
	 * playing, progressUpdater is scheduled 1000 ms later on the time view.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setElapsedTime(TimeFormatter.format(position));
				} else {
					setElapsedTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000L);
					}
				}
			} else {
				setElapsedTime("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Before the menu exists, the request is remembered in refreshPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Returns true only when both the service and the local playlist exist and the playlist
	 * isSameAs the service's playlist.
	 */
	final boolean isPlaybackActive() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			result = playlist.isSameAs(currentPlaylist);
		}
		return result;
	}

	Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);

	/**
	 * hands the given playlist to the audio service, keeping the service's
	 * current track selected when it already plays the same playlist
	 */
	void updateServicePlaylist(Playlist pl) {
		if (audioService != null && pl != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.isShared();
				// When the service's playlist is not identical to the activity's playlist and is
				// not the same as pl, the method returns without touching the service. Otherwise
				// the index is recomputed: if the old index is -1 or its item differs from the
				// service's current item, the current item is looked up in pl by item and then by
				// uri. For example, item Y found at 5 sets pl's index to 5. The player state is
				// copied over in both cases.
				if (!oldPlaylist.isIdenticalTo(playlist)) {
					if (!oldPlaylist.isSameAs(pl)) {
						return;
					}
					int currentIndex = oldPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = pl.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = pl.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (pl.isValidIndex(currentIndex)) {
						pl.setCurrentIndex(currentIndex);
					}
				}
				pl.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(pl);
			audioService.commitPlaylist();
		}
	}

}
