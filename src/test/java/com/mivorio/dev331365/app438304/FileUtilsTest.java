/*
 * Exercises FileUtils through plain JUnit assertions, with real files made by the TemporaryFolder
 * rule and deleted after each test. Paths resolve against the folder of a base file, and file URLs
 * pass through unchanged. Existence checks accept both plain paths and file URLs. A size-limited
 * stream is read back, and the tests also check that it releases its descriptor.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resolvePathJoinsToTheBaseFolderAndKeepsFileUrls() {
        // The relative name goes under the base file's folder, and the base's own name
        // playlist.json is dropped.
        assertEquals("/music/list/a.mp3", FileUtils.resolvePath("a.mp3", "/music/list/playlist.json"));
        assertEquals("file:///x/a.mp3", FileUtils.resolvePath("file:///x/a.mp3", "/music/list.json"));
        // An upper-case FILE: prefix still counts as a URL, so it comes back unchanged even with a
        // null base.
        assertEquals("FILE:/a", FileUtils.resolvePath("FILE:/a", null));
        // a root-only or missing base folder gives no path
        assertEquals("", FileUtils.resolvePath("a.mp3", "/list.json"));
        assertEquals("", FileUtils.resolvePath("a.mp3", null));
        assertEquals("", FileUtils.resolvePath(null, "/music/list.json"));
    }

    @Test
    public void fileUrlsNeedTheFullPrefix() {
        assertTrue(FileUtils.isFileUrl("file:/a"));
        assertFalse(FileUtils.isFileUrl("file"));
        assertFalse(FileUtils.isFileUrl("http://localhost/a"));
        assertFalse(FileUtils.isFileUrl(null));
    }

    @Test
    public void trailingSeparatorIsAddedOnce() {
        assertEquals("/a/", FileUtils.withTrailingSeparator("/a"));
        assertEquals("/a/", FileUtils.withTrailingSeparator("/a/"));
        assertEquals("/", FileUtils.withTrailingSeparator(null));
    }

    @Test
    public void fileExistsReadsPlainPathsAndFileUrls() throws Exception {
        File file = folder.newFile("track.mp3");
        assertTrue(FileUtils.fileExists(file.getPath()));
        assertTrue(FileUtils.fileExists("file://" + file.getPath()));
        assertFalse(FileUtils.fileExists(file.getPath() + ".missing"));
        assertFalse(FileUtils.fileExists(""));
    }

    @Test
    public void limitedStreamStopsAfterTheChunkThatReachesTheLimit() throws Exception {
        File file = folder.newFile("big.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        // With a limit of 100, only the first 8192-byte chunk is available, while a limit of 0
        // yields all 20000 bytes.
        assertEquals(8192, FileUtils.openLimitedStream(file.getPath(), 100).available());
        assertEquals(20000, FileUtils.openLimitedStream(file.getPath(), 0).available());

        // each call closes the file again, leaving no descriptor open
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) {
            FileUtils.openLimitedStream(file.getPath(), 100);
        }
        // Each call opens and drops a stream 100 times. The margin of 50 leaves room for
        // descriptors opened elsewhere, while one leaked per call would add 100. Reading
        // /proc/self/fd relies on Linux.
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }
}
