package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;

import java.io.File;

/**
 * Checks off the main thread that a cached file is still there, then hands the answer on.
 */
final class FileVerifyTask extends AsyncTask<String, Void, Boolean> {
    private final VerifyTaskCallback callback;

    FileVerifyTask(VerifyTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // False for a folder as well as for a missing path; never null.
        return new File(paths[0]).isFile();
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        callback.onVerified(exists);
    }
}
