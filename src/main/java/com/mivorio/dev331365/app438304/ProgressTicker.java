package com.mivorio.dev331365.app438304;

import android.os.Handler;

/**
 * Runs a task on the main thread every half second between start and stop, as the screens' time
 * display blinks.
 */
final class ProgressTicker implements Runnable {
    private static final long INTERVAL_MS = 500;

    /**
     * Bound to the creating thread's looper, so create this on the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable task;
    private boolean running;

    ProgressTicker(Runnable task) {
        this.task = task;
    }

    void start() {
        // The guard keeps one posting chain; a second chain would double the rate.
        if (!running) {
            running = true;
            handler.postDelayed(this, INTERVAL_MS);
        }
    }

    void stop() {
        running = false;
        // Removing pending posts and clearing the flag also stops a run already dequeued.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            task.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    }
}
