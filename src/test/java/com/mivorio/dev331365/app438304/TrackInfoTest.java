/*
 * Tests the background tasks and the ringtone service directly, without a screen. StreamInfoTask
 * parses the statistics page served at /7.html, and FileTrackInfoTask and AssetInfoTask read tags
 * that ShadowMediaMetadataRetriever holds. SetRingtoneService is run on the test thread, and its
 * last broadcast is inspected. Each task callback stores its result in an AtomicReference, and
 * await polls that reference while idling the main looper so that a result posted there is
 * delivered.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times at 10 ms, about two seconds, idling the main looper each time; returns
     * null if no result arrives.
     */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private StreamMetadata streamInfo(String page) throws Exception {
        AtomicReference<StreamMetadata> result = new AtomicReference<>();
        // A null page starts no server, so the task finds nothing listening on port 8765.
        if (page == null) {
            // The task reads /7.html from the stream URL's server; nothing is served at
            // /radio86233/live itself.
            new StreamInfoTask(result::set).execute(TestServer.BASE + "/radio86233/live");
            return await(result);
        }
        // The server closes after the result is in, which frees port 8765 for the next test.
        try (TestServer server = new TestServer().page("/7.html", "text/html", page)) {
            new StreamInfoTask(result::set).execute(TestServer.BASE + "/radio86233/live");
            return await(result);
        }
    }

    @Test
    public void streamInfoReadsEveryFieldOfTheStationsStatistics() throws Exception {
        // The page has seven comma-separated fields, and the song keeps its own comma, so Band -
        // Song, Live stays whole as the title.
        StreamMetadata metadata = streamInfo("<html><body>12,1,40,100,9,128,Band - Song, Live</body></html>");
        assertEquals(12, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStatus());
        assertEquals(40, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(9, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Band - Song, Live", metadata.getSongTitle());
    }

    @Test
    public void streamInfoIsEmptyWhenTheServerCannotBeReadOrAnswersOtherwise() throws Exception {
        // assertSame requires the one empty instance, not an equal copy, for each of these: no
        // server, a page without the fields, and a third field that is not a number.
        assertSame(StreamMetadata.empty(), streamInfo(null));
        assertSame(StreamMetadata.empty(), streamInfo("<html><body>Not a Shoutcast server</body></html>"));
        assertSame(StreamMetadata.empty(), streamInfo("<html><body>12,1,forty,100,9,128,Song</body></html>"));
    }

    @Test
    public void fileTagsReachTheListener() throws Exception {
        String uri = TestServer.BASE + "/radio86233/episode1.mp3";
        // Tags are keyed by the DataSource for this exact URL string, which the task must open
        // unchanged.
        DataSource source = DataSource.toDataSource(uri, new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Podcast");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2026");
        AtomicReference<TrackInfo> result = new AtomicReference<>();
        new FileTrackInfoTask(result::set).execute(uri);
        TrackInfo info = await(result);
        assertEquals("Host", info.getArtist());
        assertEquals("Podcast", info.getAlbum());
        assertEquals("2026", info.getYear());
        // No title tag was added, so the title is the empty string rather than null.
        assertEquals("", info.getTitle());
    }

    @Test
    public void assetTagsReachTheListener() throws Exception {
        AssetFileDescriptor descriptor = app.getAssets().openFd("Radio86233/chime.wav");
        // The transform maps any file descriptor to the asset path, so the descriptor the task
        // opens matches the DataSource the title is keyed by.
        DataSource.setFileDescriptorTransform((fd, offset) -> "Radio86233/chime.wav");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(descriptor.getFileDescriptor(),
                descriptor.getStartOffset(), descriptor.getLength()), MediaMetadataRetriever.METADATA_KEY_TITLE, "Chime");
        AtomicReference<TrackInfo> result = new AtomicReference<>();
        new AssetInfoTask(result::set).execute(descriptor);
        assertEquals("Chime", await(result).getTitle());
    }

    private Intent setAs(AudioItem item, int type) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.AUDIO_FOLDER, "Radio86233")
                .putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        // handleIntent runs the service's work on this thread, so its broadcast has already been
        // sent when the call returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the service's reply, such as RINGTONE_SET or ERROR.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void anAssetTrackBecomesTheRingtone() {
        Uri before = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Intent result = setAs(new AudioItem("chime.wav", "Station Chime", "", TrackType.ASSET, "", "", ""),
                RingtoneManager.TYPE_RINGTONE);
        assertEquals(SetRingtoneService.RINGTONE_SET, result.getAction());
        Uri after = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotEquals(before, after);
        // The first insert is the new media row for the asset, so its values show the file name,
        // the ringtones folder and the ringtone flag.
        ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("chime.wav", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(Environment.DIRECTORY_RINGTONES, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(Boolean.TRUE, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
    }

    @Test
    public void aTrackWithNoFileIsAnError() {
        // The FILE item names only a remote URL; the service must answer ERROR, and the null alarm
        // URI shows no alarm was set.
        Intent result = setAs(new AudioItem(TestServer.BASE + "/radio86233/episode1.mp3", "Episode", "",
                TrackType.FILE, "", "", ""), RingtoneManager.TYPE_ALARM);
        assertEquals(SetRingtoneService.ERROR, result.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
