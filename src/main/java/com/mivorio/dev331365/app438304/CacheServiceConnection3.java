/*
 * Connection callbacks for the audio cache service. On connect it takes the service out of the
 * WeakBinder, marks the activity bound and asks the service for the named cache file. On
 * disconnect it clears the bound flag.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
  final Radio86235 activity;

  CacheServiceConnection3(Radio86235 activity) {
    this.activity = activity;
  }

  public final void onServiceDisconnected(ComponentName componentName) {
    activity.cacheServiceBound = false;
    activity.audioCacheStore = null;
  }

  public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    // The cast needs the binder to be a WeakBinder whose target is an AudioCacheService, otherwise
    // it throws ClassCastException.
    activity.audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).getTarget();
    activity.cacheServiceBound = true;
    activity.audioCacheService.requestAudio("Radio86235_cache.dat");
  }
}
