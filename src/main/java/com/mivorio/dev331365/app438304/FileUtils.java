/*
 * Static helpers for files and paths. They check external storage state, recognise "file:" URLs
 * and test whether a file exists. They also join a relative path onto the folder of a base path,
 * add a trailing separator, and read a file into memory with an optional size cap. I/O errors
 * while reading surface unchecked through sneakyThrow.
 */
package com.mivorio.dev331365.app438304;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public final class FileUtils {
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not writable.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isFileUrl(String path) {
        // At least five characters are needed so substring(0, 5) can't throw; matching ignores
        // case, so "FILE:/x" counts.
        return (path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5)));
    }

    public static boolean fileExists(String path) {
        boolean result = false;
        if (path != null && path.length() > 0) {
            String realPath = path.replaceFirst("file://", "/");
            File file = new File(realPath);
            result = file.exists();
        }
        return result;
    }

    /**
     * A file URL is returned as it is. Otherwise a null path, a null basePath, or a basePath with
     * no separator after its first character gives an empty string. Example: "a.png" with
     * "/data/x/list.xml" gives "/data/x/a.png".
     */
    public static String resolvePath(String path, String basePath) {
        if (path != null) {
            if (isFileUrl(path)) {
                return path;
            } else {
                String folder = "";
                if (basePath != null) {
                    int index = basePath.lastIndexOf(File.separator);
                    if (index > 0) {
                        folder = basePath.substring(0, index);
                    }
                }

                return folder != null && folder.length() > 0 ?
                       String.format("%s%s%s", folder, File.separator, path) : "";
            }
        }
        return "";
    }

    public static String withTrailingSeparator(String folder) {
        if (folder != null) {
            // Appends only when the last character isn't a separator; an empty string stays empty
            // because both sides are -1, and null becomes the separator alone.
            if (folder.lastIndexOf(File.separatorChar) != (folder.length()-1))
                folder = folder + File.separator;
        } else {
            folder = File.separator;
        }
        return folder;
    }

    /**
     * Reads up to maxBytes of the file into memory and closes the file; returns null only for a
     * null path.
     */
    static ByteArrayInputStream openLimitedStream(String path, int maxBytes) {
        InputStream fileStream = null;
        if (path != null) {
            try {
                fileStream = new FileInputStream(path);
                return new ByteArrayInputStream(readStream(fileStream, maxBytes));
            } catch (IOException e) {
                // Any IOException, including a missing file, is rethrown unchecked; the finally
                // block still closes the file first.
                throw sneakyThrow(e);
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private static byte[] readStream(InputStream source, int atMost) {
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int read;
            while ((read = source.read(buf)) != -1) {
                baos.write(buf, 0, read);
                // Checked after each whole chunk, so the result can exceed atMost by up to 8191
                // bytes; an atMost of 0 or less reads to the end.
                if (atMost > 0 && baos.size() >= atMost) break;
            }
            data = baos.toByteArray();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return data;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable escapes unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
