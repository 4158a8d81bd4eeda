package com.mivorio.dev331365.app438304;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part for a station screen: it serves the station's feed and statistics on
 * 127.0.0.1, gives every media source ten minutes of audio, binds the screen to a running
 * AudioService, and runs the services the screen starts.
 */
final class StationHost implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audio;
    final TestServer server;

    StationHost(int station) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 600000 ms is ten minutes of duration, and the 0 is the preparation delay, so every
        // prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        // Binding hands the screen this same instance, so host.audio shows the state the screen
        // changed.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
        // The seven comma fields are current, status, peak, max and unique listeners, bitrate and
        // song title. Here 12 and 9 give "Listeners: 12 (9 unique)".
        server = new TestServer().feed(station, "First Episode", "Second Episode")
                .page("/7.html", "text/html", "<html><body>12,1,40,100,9,128,Morning Song</body></html>");
    }

    /** Runs the services started so far, and those they lead to, then delivers what they said. */
    @SuppressWarnings("unchecked")
    void run() {
        for (;;) {
            // Idling first lets posted work start its services. The loop ends only when none
            // remain, because services may start others.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            String service = next.getComponent().getClassName();
            if (service.equals(AudioService.class.getName())) {
                audio.onStartCommand(next, 0, 1);
            } else {
                try {
                    Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(service), next)
                            .create().handleIntent();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Waits for a background task, delivering its result. */
    void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This allows at most 300 rounds of 10 ms, about three seconds. On timeout it returns
        // quietly and the caller's assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            run();
        }
    }

    /** The screen's options menu, as the action bar builds it. */
    static Menu optionsMenu(Activity screen) {
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Long-presses a row of the screen's list and gives the context menu's entries. */
    static List<String> longPress(ListActivity screen, int position) {
        // Idle so the rows are laid out. getChildAt counts from the first visible row.
        shadowOf(Looper.getMainLooper()).idle();
        screen.getListView().getChildAt(position).performLongClick();
        // The long press must have opened an AlertDialog with a list, or the cast fails.
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            titles.add(entries.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** Picks an entry of the context menu shown last. */
    void choose(String entry) {
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).toString().equals(entry)) {
                shadowOf(entries).performItemClick(i);
                run();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Waits for the track info dialog and gives the text of one of its views. */
    String trackInfo(int viewId) throws InterruptedException {
        // The context menu is a dialog too, so the wait also requires the title view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        View view = ShadowDialog.getLatestDialog().findViewById(viewId);
        // A view that is not VISIBLE gives null, so tests can check that a field is hidden.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /**
     * Closes the track info dialog (id 2). Robolectric prepares a managed dialog only when it first
     * makes it, so the dialog is removed for the next one to be made and prepared anew.
     */
    static void closeTrackInfo(Activity screen) {
        screen.dismissDialog(2);
        screen.removeDialog(2);
    }

    @Override
    public void close() {
        // Frees the fixed port for the next host.
        server.close();
    }
}
