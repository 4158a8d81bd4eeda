package com.mivorio.dev331365.app438304;

import android.os.AsyncTask;

/**
 * A background lookup of what a track is, which a screen holds while its dialog waits and cancels
 * when the user gives up.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
