/*
 * Robolectric tests that drive AudioService through its action intents and check its state, the
 * playlist's current index and the broadcasts it sends. Each test starts with a three-file
 * playlist set and committed on the service. ShadowMediaPlayer gives every source a ten-second
 * duration, so idling the main looper past ten seconds ends a track. send delivers an action and
 * idles the looper once; broadcasts reads one extra from each recorded broadcast of an action. The
 * last two tests use raw sockets, one serving a live stream and one never answering.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    static final String PKG = "com.mivorio.dev331365.app438304.";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void startTheServiceWithThreeFiles() {
        // the host's part: each data source plays for ten seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // addTracks takes parallel arrays indexed alike: URLs, titles, a third column left empty
        // here, and type names. Every track here is a "file".
        playlist = new PlaylistBuilder(app).setName("Radio86233/test")
                .addTracks(new String[] {TestServer.BASE + "/a.mp3", TestServer.BASE + "/b.mp3", TestServer.BASE + "/c.mp3"},
                        new String[] {"A", "B", "C"}, new String[] {"", "", ""}, new String[] {"file", "file", "file"})
                .build();
        service.setPlaylist(playlist);
        service.commitPlaylist();
    }

    /**
     * A null index sends the action without a TRACK_INDEX extra. The looper is idled once, so
     * posted state changes and broadcasts are done before the caller checks them.
     */
    private void send(String action, Integer index) {
        Intent intent = new Intent(action);
        if (index != null) {
            intent.putExtra(PKG + "extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals(PKG + "broadcast." + action)) {
                // The extra is read as an Object and turned into a string, so an int index of 1
                // compares as "1". A null extra name yields "" for each matching broadcast.
                values.add(extra == null ? "" : String.valueOf(intent.getExtras().get(PKG + "extra." + extra)));
            }
        }
        return values;
    }

    @Test
    public void playStartsTheChosenTrackThroughTheBoundService() {
        Intent bind = new Intent(PKG + "audio.action.START").putExtra(PKG + "extra.PLAYER_TYPE", 3);
        // onBind returns a WeakBinder whose target is the service itself, and a fresh service
        // reports idle before anything plays.
        AudioService bound = (AudioService) ((WeakBinder) service.onBind(bind)).getTarget();
        assertSame(service, bound);
        assertTrue(bound.isIdle());

        send(bound.getPlayAction(), 1);
        assertEquals(PlayerState.Playing, bound.getState());
        assertTrue(AudioItem.isSame(playlist.getItem(1), bound.getCurrentItem()));
        assertEquals("B", bound.getNowPlayingText());
        // Playing track 1 sends one TRACK_CHANGED with index 1 and two STATE_CHANGED, Preparing
        // then Playing, each carrying player type 3.
        assertEquals(List.of("1"), broadcasts("TRACK_CHANGED", "TRACK_INDEX"));
        assertEquals(List.of("Preparing", "Playing"), broadcasts("STATE_CHANGED", "STATE"));
        assertEquals(List.of("3", "3"), broadcasts("STATE_CHANGED", "PLAYER_TYPE"));
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
    }

    @Test
    public void pauseAndPlayResumeTheSameTrack() {
        send(service.getPlayAction(), 0);
        // Three seconds of looper time advance the player, so the paused position is at least 3000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        send(service.getPauseAction(), null);
        assertEquals(PlayerState.Paused, service.getState());
        int position = service.getPosition();
        assertTrue(position >= 3000);

        send(service.getPlayAction(), 0);
        assertEquals(PlayerState.Playing, service.getState());
        // Playing the same index after a pause sends no second TRACK_CHANGED. Both
        // POSITION_CHANGED broadcasts carry the paused position, so playback resumes where it
        // stopped.
        assertEquals(List.of("0"), broadcasts("TRACK_CHANGED", "TRACK_INDEX"));
        assertEquals(List.of(String.valueOf(position), String.valueOf(position)), broadcasts("POSITION_CHANGED", "SEEK_POSITION"));
    }

    @Test
    public void stopEndsPlaybackButKeepsTheTrack() {
        send(service.getPlayAction(), 2);
        send(service.getStopAction(), null);
        assertTrue(service.isStopped());
        assertTrue(service.hasCurrentTrack());
        // After stop the track is kept but the position reads -1. The third state broadcast, after
        // Preparing and Playing, is Stopped.
        assertEquals(-1, service.getPosition());
        assertEquals("Stopped", broadcasts("STATE_CHANGED", "STATE").get(2));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsWithoutRepeatAll() {
        send(service.getPlayAction(), 2);
        // With repeat off, next on the last track stays at index 2, and ONE_TRACK does not move it
        // either.
        send(service.getNextAction(), null);
        assertEquals(2, playlist.getCurrentIndex());
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getNextAction(), null);
        assertEquals(2, playlist.getCurrentIndex());

        send(service.getPrevAction(), null);
        assertEquals(1, playlist.getCurrentIndex());
        // Previous steps down one index at a time and stays at 0 on the first track, whose title
        // becomes the now playing text.
        send(service.getPrevAction(), null);
        send(service.getPrevAction(), null);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("A", service.getNowPlayingText());
    }

    @Test
    public void nextAndPreviousWrapRoundUnderRepeatAll() {
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        // Under ALL_TRACKS, next from the last index wraps to 0 and previous from 0 wraps back to
        // 2, with playback still running.
        send(service.getNextAction(), null);
        assertEquals(0, playlist.getCurrentIndex());
        send(service.getPrevAction(), null);
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void shuffleMovesToAnotherTrack() {
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        send(service.getPlayAction(), 1);
        // Ten moves alternate next and previous. Each must land on a different index, with the
        // service's current item matching the playlist's.
        for (int i = 0; i < 10; i++) {
            int before = playlist.getCurrentIndex();
            send(i % 2 == 0 ? service.getNextAction() : service.getPrevAction(), null);
            assertNotEquals(before, playlist.getCurrentIndex());
            assertTrue(AudioItem.isSame(playlist.getCurrentItem(), service.getCurrentItem()));
        }
    }

    @Test
    public void theEndOfATrackRepeatsItOrMovesOnOrStops() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 2);
        // 10.5 s is enough for one ten-second track to end. Under ONE_TRACK track 2 restarts,
        // which sends a second TRACK_CHANGED for the same index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(List.of("2", "2"), broadcasts("TRACK_CHANGED", "TRACK_INDEX"));

        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPlayAction(), 1);
        // With repeat off, the end of track 1 moves play on to track 2, and the end of track 2
        // stops playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(PlayerState.Stopped, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void aSourceThatFailsIsReportedAsAnError() {
        // The shadow player throws IOException for b.mp3. The service reports it in one ERROR
        // broadcast and ends up stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(TestServer.BASE + "/b.mp3")),
                new IOException("no such file"));
        send(service.getPlayAction(), 1);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(List.of("Unable to play " + TestServer.BASE + "/b.mp3"), broadcasts("ERROR", "ERROR_MESSAGE"));
    }

    @Test
    public void aLiveStreamsIcyTitleBecomesTheNowPlayingText() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // With icy-metaint 16 the body is 16 audio bytes, then a length byte of 2 meaning 2 × 16 =
        // 32 bytes of metadata, then 64 more audio bytes. The StreamTitle string is exactly 32
        // bytes, so it fills the block.
        body.write(new byte[16]);
        body.write(2);
        byte[] metadata = new byte[32];
        byte[] title = "StreamTitle='Song A fills it!!';".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(title, 0, metadata, 0, title.length);
        body.write(metadata);
        body.write(new byte[64]);
        Playlist live = new PlaylistBuilder(app).setName("Radio86233/live")
                .addTracks(new String[] {TestServer.BASE + "/radio86233/live"}, new String[] {"Live"},
                        new String[] {""}, new String[] {"stream"})
                .build();
        // a Shoutcast server names its headers in lower case, which HttpServer would not keep
        try (ServerSocket server = new ServerSocket(8765, 1, InetAddress.getByName("127.0.0.1"))) {
            // The station reads the request once, answers with ICY headers and the body, and
            // closes the socket when its try block ends.
            Thread station = new Thread(() -> {
                try (Socket client = server.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Radio 86233\r\n"
                            + "icy-metaint: 16\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(body.toByteArray());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            station.start();
            service.setPlaylist(live);
            service.commitPlaylist();
            send(service.getPlayAction(), 0);
            // Polls up to 100 times at 50 ms, idling the looper each time, until the parsed title
            // becomes the now playing text.
            for (int i = 0; i < 100 && !"Song A fills it!!".equals(service.getNowPlayingText()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            station.join();
        }
        assertEquals("Song A fills it!!", service.getNowPlayingText());
        assertTrue(service.isStreaming());
        // The now playing text starts as the item's title, Live, and changes once to the stream
        // title.
        assertEquals(List.of("Live", "Song A fills it!!"), broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
    }

    @Test
    public void aStationThatAnswersNothingEndsTheIcyLookupAtItsTimeout() throws Exception {
        // the connection is taken but never served
        try (ServerSocket server = new ServerSocket(8765, 1, InetAddress.getByName("127.0.0.1"))) {
            // The lookup is built with a null first argument and a 500 ms timeout, then run
            // directly on its own thread. The 5 s join makes the test fail, rather than hang, if
            // the lookup does not return.
            IcyMetadataTask task = new IcyMetadataTask(null, 500);
            Thread lookup = new Thread(() -> task.doInBackground(TestServer.BASE + "/radio86233/live"));
            lookup.start();
            lookup.join(5000);
            assertFalse(lookup.isAlive());
        }
    }
}
