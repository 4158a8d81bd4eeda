/*
 * Connects Radio86233 to the audio cache service. On connection it unwraps the service from the
 * WeakBinder, marks the cache bound and requests "Radio86233_cache.dat". On disconnection it
 * clears the bound flag and the loading task.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   private final Radio86233 radio;

   CacheServiceConnection(Radio86233 radio) {
      this.radio = radio;
   }

   public final void onServiceConnected(ComponentName name,
                                        IBinder service) {
      // The cast requires the service to return a WeakBinder from onBind.
      this.radio.audioCacheService = (AudioCacheService) ((WeakBinder) service)
              .getTarget();
      this.radio.cacheBound = true;
      this.radio.audioCacheService.requestAudio("Radio86233_cache.dat");
      Radio86233.usesAudioCache();
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.radio.cacheBound = false;
      Radio86233.clearLoadingTask(this.radio);
      Radio86233.usesAudioCache();
   }
}
