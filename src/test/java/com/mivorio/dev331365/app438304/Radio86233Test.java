package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The shared checks for a station screen come from the base class, run for station 86233.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio86233Test extends StationScreenTest<Radio86233> {
    public Radio86233Test() {
        super(Radio86233.class, 86233);
    }

    /** This station also has a chime among its assets. */
    @Override
    String tracks() {
        // The chime is listed after the base tracks, in the same indented line format.
        return super.tracks() + "  Station Chime\n";
    }

    @Test
    public void recreatingTheScreenWhileTheChimesInfoIsLookedUpStillGivesIt() throws Exception {
        try (StationHost host = new StationHost(86233)) {
            ActivityController<Radio86233> controller = Robolectric.buildActivity(Radio86233.class).setup();
            host.run();
            // the lookup waits behind this task, so the screen is recreated while it is asked for
            CountDownLatch hold = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs one task at a time, so nothing queued after this one runs until
            // hold is released.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the executor's thread.
                    Thread.currentThread().interrupt();
                }
            });
            StationHost.longPress(controller.get(), 3);
            host.choose("Track info");
            controller.recreate();
            // as Android does, the new screen makes and prepares the progress dialog that was open
            controller.get().showDialog(3);
            // Released only after recreate, so the looked-up info reaches the new screen.
            hold.countDown();
            // The info is shown on the recreated screen.
            assertEquals("Station Chime", host.trackInfo(R.id.title_text));
        }
    }
}
