/*
 * Keeps one MediaPlayer for the playlist's current track and moves it through the states Stopped,
 * Preparing, Playing and Paused. Every change goes through setState, which copies the state to the
 * playlist and broadcasts it. Start intents drive play, pause, stop, previous and next, while
 * bound callers use setPlaylist, commitPlaylist, setRepeatMode and the getters directly. Player
 * callbacks act only when they come from the current player, so a replaced player's late events
 * are ignored. Live streams also run an ICY metadata task, whose result becomes the now-playing
 * text.
 */
package com.mivorio.dev331365.app438304;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist's current track with MediaPlayer, moves through the playlist by its play order
 * and repeat rules, and tells the screens what it does by broadcast. A screen binds it to read its
 * state and starts it with the play, pause, stop, previous and next actions.
 */
public class AudioService extends Service implements MediaListener, StreamInfoListener {
    /**
     * These actions are read by onStartCommand. ACTION_START matches no branch there, so it only
     * updates playerType.
     */
    static final String PACKAGE = "com.mivorio.dev331365.app438304";
    static final String ACTION_START = PACKAGE + ".audio.action.START";
    static final String ACTION_PLAY = PACKAGE + ".audio.action.PLAY";
    static final String ACTION_PAUSE = PACKAGE + ".audio.action.PAUSE";
    static final String ACTION_STOP = PACKAGE + ".audio.action.STOP";
    static final String ACTION_PREVIOUS = PACKAGE + ".audio.action.PREVIOUS";
    static final String ACTION_NEXT = PACKAGE + ".audio.action.NEXT";
    /**
     * Broadcasts go out through broadcast(), which adds the default category and the player type.
     */
    static final String BROADCAST_STATE_CHANGED = PACKAGE + ".broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PACKAGE + ".broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PACKAGE + ".broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PACKAGE + ".broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PACKAGE + ".broadcast.ERROR";
    static final String EXTRA_TRACK_INDEX = PACKAGE + ".extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PACKAGE + ".extra.PLAYER_TYPE";
    static final String EXTRA_STATE = PACKAGE + ".extra.STATE";
    static final String EXTRA_NOW_PLAYING_TEXT = PACKAGE + ".extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = PACKAGE + ".extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = PACKAGE + ".extra.ERROR_MESSAGE";

    /** How long the stream's ICY headers are waited for. */
    private static final long METADATA_TIMEOUT_MS = 10000;

    private Playlist playlist;
    /**
     * Held here by setPlaylist until commitPlaylist swaps it in.
     */
    private Playlist pendingPlaylist;
    /**
     * Kept in the service so that each committed playlist takes the current mode.
     */
    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean autoPlay;
    /**
     * Taken from bind and start intents when they carry the extra, otherwise kept as it was, and
     * echoed in every broadcast.
     */
    private int playerType;
    private MediaPlayer player;
    private AudioItem currentItem;
    /**
     * Set by play: true only for an address that is not an asset, an absolute path or a file URL.
     */
    private boolean streaming;
    private PlayerState state = PlayerState.Stopped;
    private String nowPlayingText = "";
    /**
     * Runs only for live streams played over the network; null otherwise.
     */
    private IcyMetadataTask metadataTask;

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Hands the service a playlist; it takes over from the one playing at commitPlaylist.
     */
    public void setPlaylist(Playlist newPlaylist) {
        pendingPlaylist = newPlaylist;
    }

    /**
     * Makes the playlist last handed over the one the service plays from, under the service's
     * repeat mode. With auto-play on, an idle service starts its current track.
     */
    public void commitPlaylist() {
        // With no pending playlist the current one stays, but auto-play is still checked.
        if (pendingPlaylist != null) {
            playlist = pendingPlaylist;
            pendingPlaylist = null;
            playlist.setRepeatMode(repeatMode);
        }
        if (autoPlay && isIdle() && playlist != null && playlist.size() > 0) {
            // A current index the playlist does not accept as valid falls back to the first track.
            play(playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlayerState getState() {
        return state;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * The position in the current track in milliseconds, or -1 when no track is loaded.
     */
    public int getPosition() {
        // Preparing and Stopped read no position from the player.
        if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
            return player.getCurrentPosition();
        }
        return -1;
    }

    public boolean isPlaying() {
        // Preparing counts as playing, so a track that is still loading reports as playing.
        return state == PlayerState.Playing || state == PlayerState.Preparing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /**
     * Idle: stopped with no track loaded since the service started or was released.
     */
    public boolean isIdle() {
        return state == PlayerState.Stopped && currentItem == null;
    }

    /**
     * Streaming: playing from the network rather than from this device.
     */
    public boolean isStreaming() {
        return isPlaying() && streaming;
    }

    /**
     * Frees the player and forgets the current track, so that its file can be changed.
     */
    public void release() {
        stopMetadataTask();
        if (player != null) {
            player.release();
            player = null;
        }
        currentItem = null;
        setState(PlayerState.Stopped);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind intent without the extra keeps the current player type.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new WeakBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, and then nothing is done.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (ACTION_PLAY.equals(action)) {
                // With no index extra, the playlist's current index is played.
                int index = intent.getIntExtra(EXTRA_TRACK_INDEX,
                        playlist != null ? playlist.getCurrentIndex() : 0);
                // Resumes only when paused on the same track, matched by URI, title and type;
                // otherwise the track at index starts over from its beginning.
                if (state == PlayerState.Paused && playlist != null
                        && AudioItem.isSame(currentItem, playlist.getItem(index))) {
                    resume();
                } else {
                    play(index);
                }
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                // The track at the playlist's new current index is played only when the playlist
                // returns true.
                if (playlist != null && playlist.previous()) {
                    play(playlist.getCurrentIndex());
                }
            } else if (ACTION_NEXT.equals(action)) {
                // MANUAL tells the playlist that the user asked for the skip.
                if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                    play(playlist.getCurrentIndex());
                }
            }
        }
        // START_STICKY has the system restart the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Starts the playlist's track at index: a live stream or remote file by its address, a local
     * file by its path, an asset from the playlist's folder.
     */
    private void play(int index) {
        // No playlist, or no item at index, leaves everything unchanged.
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if (item == null) {
            return;
        }
        playlist.setCurrentIndex(index);
        stopMetadataTask();
        // The old player is released, not reused; its later callbacks then fail the identity
        // checks in the listeners.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        currentItem = item;
        String uri = item.getUri();
        // Examples: /music/a.mp3 and a file URL play locally, while an http address streams.
        // Assets never stream.
        streaming = !item.isAsset() && uri != null && !uri.startsWith("/") && !FileUtils.isFileUrl(uri);
        // An empty or missing title shows the URI instead.
        setNowPlayingText(item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : uri);
        try {
            if (item.isAsset()) {
                // With folder podcasts and uri a.mp3, the asset opened is podcasts/a.mp3; an empty
                // folder opens the uri as given.
                String folder = playlist.getFolder();
                AssetFileDescriptor descriptor = getAssets().openFd(
                        folder.length() > 0 ? folder + "/" + uri : uri);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                // MediaPlayer keeps its own handle, so the descriptor can be closed once
                // setDataSource returns.
                descriptor.close();
            } else if (streaming) {
                player.setDataSource(this, Uri.parse(uri));
            } else {
                // A file URL is reduced to its path; a plain path is passed as it is.
                player.setDataSource(FileUtils.isFileUrl(uri) ? Uri.parse(uri).getPath() : uri);
            }
            // Preparing is set before prepareAsync so that onPrepared, which requires it, can
            // start playback.
            setState(PlayerState.Preparing);
            broadcast(new Intent(BROADCAST_TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
            player.prepareAsync();
            if (streaming && item.getTrackType().isLiveStream()) {
                metadataTask = new IcyMetadataTask(this, METADATA_TIMEOUT_MS);
                metadataTask.execute(uri);
            }
        } catch (IOException | RuntimeException e) {
            // A failed open or data source releases the player and broadcasts an error that names
            // the URI.
            fail(getString(R.string.unable_to_play, uri));
        }
    }

    private void pause() {
        // Pause and resume act only from the opposite state and broadcast the position reached.
        if (player != null && state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
            broadcastPosition();
        }
    }

    private void resume() {
        if (player != null && state == PlayerState.Paused) {
            player.start();
            setState(PlayerState.Playing);
            broadcastPosition();
        }
    }

    private void stop() {
        stopMetadataTask();
        // player.stop() runs only in Playing or Paused. A stop during Preparing only sets Stopped,
        // which makes onPrepared skip starting. The player and current track are both kept.
        if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
            player.stop();
        }
        setState(PlayerState.Stopped);
    }

    private void fail(String message) {
        stopMetadataTask();
        // Unlike stop, the player is released and cleared. currentItem stays, so the service is
        // not idle afterwards.
        if (player != null) {
            player.release();
            player = null;
        }
        setState(PlayerState.Stopped);
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A stale player, or one stopped while it was preparing, is not started.
        if (mediaPlayer == player && state == PlayerState.Preparing) {
            mediaPlayer.start();
            setState(PlayerState.Playing);
        }
    }

    /**
     * At the end of a track the playlist moves on by its rules; at the end of the list it stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer == player) {
            // AUTOMATIC lets the playlist apply its repeat rules at the end of a track.
            if (playlist != null && playlist.next(AdvanceReason.AUTOMATIC)) {
                play(playlist.getCurrentIndex());
            } else {
                stop();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mediaPlayer == player) {
            AudioItem item = currentItem;
            fail(item != null ? getString(R.string.unable_to_play, item.getUri()) : "");
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * The live stream's current title, or its station name, becomes the now-playing text.
     */
    @Override
    public void onStreamInfo(String streamTitle, String streamName) {
        // The task has finished, so there is nothing left to cancel.
        metadataTask = null;
        // The title wins over the station name; if both are empty, the text stays as it was.
        if (streamTitle.length() > 0) {
            setNowPlayingText(streamTitle);
        } else if (streamName.length() > 0) {
            setNowPlayingText(streamName);
        }
    }

    private void stopMetadataTask() {
        if (metadataTask != null) {
            // The task's listener is detached and the task is cancelled with interruption, then
            // dropped. This happens before each new track and on stop, failure and release.
            metadataTask.detachListener();
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    private void setNowPlayingText(String text) {
        // Null becomes empty text, so getNowPlayingText never returns null.
        nowPlayingText = text != null ? text : "";
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist is told each new state as well.
            playlist.setPlayerState(newState);
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name()));
    }

    private void broadcastPosition() {
        broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getPosition()));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every broadcast carries the current player type.
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        sendBroadcast(intent);
    }
}
