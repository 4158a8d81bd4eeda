/*
 * Robolectric tests that drive AudioCacheService through intents and direct calls, then check its
 * state and the broadcasts it sends. The service starts helper IntentServices to download and
 * check files. runStartedServices runs each started helper in turn and idles the main looper, so
 * results posted back reach the cache. Files come from TestServer or from SlowServer on a local
 * port. Results are read from the broadcasts the application recorded, filtered by action name.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefix for the service's action, extra and broadcast names; each full name is this prefix
     * followed by the short name.
     */
    static final String PKG = "com.mivorio.dev331365.app438304.";
    static final String URL = TestServer.BASE + "/radio86233/episode1.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioCacheService cache;

    @Before
    public void startTheCacheService() {
        // The storage state is set first, so the service's create step already sees storage as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    /**
     * Delivers one action with one string extra as a start command, then runs every helper service
     * it started, so the work is done by the time this returns.
     */
    private void send(AudioCacheService service, String action, String extra, String value) {
        Intent intent = new Intent(PKG + "AudioCache.action." + action).putExtra(PKG + "extra." + extra, value);
        service.onStartCommand(intent, 0, 1);
        runStartedServices();
    }

    /** Runs the helper services the cache service started, as the host would, and delivers their broadcasts. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent started;
        // Started intents are taken one at a time until none are left, so a helper started while
        // an earlier one ran is also run before the loop ends.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                // The helper class comes from the intent's component name, so any IntentService
                // the cache starts can be run without naming it here.
                Class<? extends IntentService> helper = (Class<? extends IntentService>) Class.forName(
                        started.getComponent().getClassName());
                Robolectric.buildIntentService(helper, started).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Idling the main looper delivers what the helper posted to the main thread before the
            // next helper runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Keeps, in the order they were sent, the recorded broadcasts whose action is the cache's
     * broadcast prefix plus the given name.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals(PKG + "AudioCache.broadcast." + action)) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void downloadCachesTheFileAndTheMapIsSavedAndLoadedBack() throws Exception {
        try (TestServer server = new TestServer().serve("/radio86233/episode1.mp3",
                Map.of("Content-Type", "audio/mpeg"), new byte[20000])) {
            // The download goes through onStartCommand with AUTOPLAY set. The server closes only
            // after the helpers have run, so every check after this block reads stored state.
            cache.onStartCommand(new Intent(PKG + "AudioCache.action.DOWNLOAD")
                    .putExtra(PKG + "extra.FROM_URI", URL).putExtra(PKG + "extra.AUTOPLAY", true), 0, 1);
            runStartedServices();
        }
        String path = cache.getFilePath(URL);
        assertEquals(20000, new File(path).length());
        CacheItem item = cache.getItem(URL);
        assertEquals(CacheState.DOWNLOADED, item.getState());
        assertTrue(item.isCached());
        assertEquals(100, item.getProgress());
        assertEquals(path, broadcasts("DOWNLOADING").get(0).getStringExtra(PKG + "extra.TO_PATH"));
        Intent downloaded = broadcasts("DOWNLOADED").get(0);
        assertEquals(URL, downloaded.getStringExtra(PKG + "extra.FROM_URI"));
        assertTrue(downloaded.getBooleanExtra(PKG + "extra.AUTOPLAY", false));
        List<String> states = new ArrayList<>();
        for (Intent change : broadcasts("STATUS_CHANGE")) {
            states.add(change.getStringExtra(PKG + "extra.STATUS"));
        }
        // A successful download reports exactly these three status changes in this order; an extra
        // or a missing change fails the test.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), states);

        // a second request finds the file in the cache
        assertTrue(cache.requestDownload(URL, false, false));
        // A request for a file already cached returns true and sets the status to READY without
        // downloading again. It announces the existing path through ALREADY_IN_CACHE.
        assertEquals(CacheState.READY, cache.getStatus(URL));
        assertEquals(path, broadcasts("ALREADY_IN_CACHE").get(0).getStringExtra(PKG + "extra.TO_PATH"));

        send(cache, "SAVE_CACHE", "FILENAME", "Radio86233_cache.dat");
        assertEquals("Radio86233_cache.dat", broadcasts("SAVED").get(0).getStringExtra(PKG + "extra.FILENAME"));

        // A fresh service does not know the entry until requestAudio loads the saved file by name.
        // Loading restores the entry as cached and READY.
        AudioCacheService later = Robolectric.buildService(AudioCacheService.class).create().get();
        assertFalse(later.hasEntry(URL));
        later.requestAudio("Radio86233_cache.dat");
        runStartedServices();
        assertEquals(1, broadcasts("LOADED").size());
        assertTrue(later.isCached(URL));
        assertEquals(CacheState.READY, later.getStatus(URL));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        try (TestServer server = new TestServer().serve("/radio86233/episode1.mp3",
                Map.of("Content-Type", "audio/mpeg"), new byte[100])) {
            send(cache, "DOWNLOAD", "FROM_URI", URL);
        }
        File file = new File(cache.getFilePath(URL));
        assertTrue(file.exists());

        send(cache, "DELETE", "FROM_URI", URL);
        // Deletion completes later, so this polls up to 100 times at 20 ms, idling the looper each
        // time, until a DELETED broadcast appears: about two seconds at most.
        for (int i = 0; i < 100 && broadcasts("DELETED").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(file.exists());
        assertFalse(cache.isCached(URL));
        assertEquals(URL, broadcasts("DELETED").get(0).getStringExtra(PKG + "extra.FROM_URI"));
        // nothing left to delete
        assertFalse(cache.deleteCache(URL));
    }

    @Test
    public void aMissingFileOrAWebPageEndsInAnError() throws Exception {
        // Only episode2 is served, and as an HTML page. episode1 therefore gets a 404, and the
        // second download is refused for its content type.
        try (TestServer server = new TestServer().page("/radio86233/episode2.mp3", "text/html; charset=utf-8", "<html></html>")) {
            send(cache, "DOWNLOAD", "FROM_URI", URL);
            send(cache, "DOWNLOAD", "FROM_URI", TestServer.BASE + "/radio86233/episode2.mp3");
        }
        assertEquals(CacheState.ERROR, cache.getStatus(URL));
        assertFalse(cache.isCached(URL));
        assertEquals(CacheState.ERROR, cache.getStatus(TestServer.BASE + "/radio86233/episode2.mp3"));
        List<Intent> errors = broadcasts("ERROR");
        // There is one ERROR broadcast per failed download, in request order: the first message
        // carries the 404 status and the second names the content type.
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).getStringExtra(PKG + "extra.FILE").contains("404"));
        assertEquals("Unacceptable content-type.", errors.get(1).getStringExtra(PKG + "extra.FILE"));
        assertFalse(new File(cache.getFilePath(URL)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // The request is made directly. Its FileDownloader intent is then taken from the started
        // services, and the downloader is built by hand so the test can run it on its own thread.
        cache.requestDownload(URL, false, false);
        Intent download = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
        File file = new File(download.getStringExtra(PKG + "extra.TO_PATH"));
        try (SlowServer server = new SlowServer("/radio86233/episode1.mp3")) {
            // onHandleIntent blocks for the whole download, so it runs on a worker thread while
            // this thread cancels it.
            Thread worker = new Thread(() -> downloader.onHandleIntent(download));
            worker.start();
            // Waits up to 200 polls of 10 ms for the status to reach DOWNLOADING, idling the
            // looper so posted status updates are applied.
            for (int i = 0; i < 200 && cache.getStatus(URL) != CacheState.DOWNLOADING; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the cache asks the downloader itself to cancel
            cache.cancelDownload(URL);
            Intent cancel = shadowOf(app).getNextStartedService();
            assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
            // The cancel intent goes to the same downloader instance the worker is running, so the
            // cancellation reaches that running download.
            downloader.onStartCommand(cancel, 0, 2);
            worker.join(10000);
            assertFalse(worker.isAlive());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheState.CANCELLED, cache.getStatus(URL));
        assertFalse(cache.isCached(URL));
        // A file shorter than the served size shows the download stopped partway.
        assertTrue(file.length() < SlowServer.SIZE);
    }

    /** Sends a large file a little at a time, so that a download can be cancelled while it runs. */
    static final class SlowServer implements AutoCloseable {
        /**
         * One MiB sent in 8192-byte chunks with a 20 ms pause after each: 128 chunks take about
         * 2.6 seconds, which leaves time to cancel.
         */
        static final int SIZE = 1 << 20;
        private final com.sun.net.httpserver.HttpServer server;

        SlowServer(String path) throws Exception {
            // A backlog of 0 lets HttpServer use the system default.
            server = com.sun.net.httpserver.HttpServer.create(
                    new java.net.InetSocketAddress("127.0.0.1", 8765), 0);
            server.createContext(path, exchange -> {
                exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, SIZE);
                try (java.io.OutputStream out = exchange.getResponseBody()) {
                    for (int sent = 0; sent < SIZE; sent += 8192) {
                        out.write(new byte[8192]);
                        out.flush();
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    // the client went away
                }
            });
            server.start();
        }

        @Override
        public void close() {
            // stop(0) closes at once without waiting for open exchanges, so a cancelled transfer
            // does not hold up the test.
            server.stop(0);
        }
    }
}
