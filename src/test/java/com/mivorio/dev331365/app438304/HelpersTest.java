/*
 * Runs several UI helpers under Robolectric against a real Activity: the share provider with its
 * saved pick history, the playlist adapter, the row-background adapter and the time formatter.
 * Share tests register fake apps with the shadow package manager. They then read the ranking as
 * menu titles through offered. Ranking and the history file show up only after queued work, so the
 * tests sleep, idle the main looper and poll for the file rather than reading results at once.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * setup() runs the activity through create, start and resume, so its package manager, files
     * dir and menus work. JUnit makes a new instance, and so a new activity, for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a share target whose component is packageName/packageName.Share and whose visible
     * label is label. The shadow package manager returns it for the matching intent.
     */
    private static ResolveInfo app(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }

    /**
     * Lets the provider fill a fresh submenu and returns the item titles in menu order, which is
     * how the ranking is observed.
     */
    private List<String> offered(ShareActionProvider provider) {
        SubMenu menu = new MenuBuilder(activity).addSubMenu("Share");
        provider.onPrepareSubMenu(menu);
        String[] titles = new String[menu.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menu.getItem(i).getTitle().toString();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void theShareHistoryRanksAppsByPastPicksAndKeepsThemInItsFile() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("com.example.mail", "Mail"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("com.example.chat", "Chat"));
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(share);
        // The sleep and the looper idle let queued work settle first. With no picks yet, the apps
        // keep the order they were registered in: Mail, then Chat.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Mail", "Chat"), offered(provider));

        SubMenu menu = new MenuBuilder(activity).addSubMenu("Share");
        provider.onPrepareSubMenu(menu);
        ((MenuItemImpl) menu.getItem(1)).invoke();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Share"), started.getComponent());
        assertEquals(List.of("Chat", "Mail"), offered(provider));

        File file = new File(activity.getFilesDir(), "share_history.xml");
        // Polls up to 100 times at 10 ms, about one second, for the history file. It then waits 50
        // ms more so a write still under way can finish before the read.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each pick is stored as a package/class activity attribute.
        assertTrue(saved.contains("activity=\"com.example.chat/com.example.chat.Share\""));
    }

    @Test
    public void theHistoryKeepsOnlyTheNewestFiftyPicks() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/html");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("com.example.mail", "Mail"));
        ActivityHistory history = ActivityHistory.getInstance(activity, "trim_history");
        history.setIntent(share);
        // Fifty-three picks of the one app go in, three more than the cap of fifty.
        for (int i = 0; i < 53; i++) {
            history.chooseActivity(0);
        }
        assertEquals(50, history.mHistoricalRecords.size());
        long first = ((UsageEntry) history.mHistoricalRecords.get(0)).time;
        long last = ((UsageEntry) history.mHistoricalRecords.get(49)).time;
        // Only the order is checked: the first kept record is no newer than the last.
        assertTrue(first <= last);
    }

    @Test
    public void thePlaylistAdapterShowsEachTrackAndMarksTheCurrentOne() {
        // Two tracks: the first has a title and description, the second has empty ones.
        Playlist playlist = new PlaylistBuilder(activity).setName("Radio86233/list")
                .addTracks(new String[] {"http://localhost:8765/a", "http://localhost:8765/b"},
                        new String[] {"Morning Show", ""}, new String[] {"News and talk", ""},
                        new String[] {"stream", "file"}).build();
        playlist.setCurrentIndex(1);
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, R.layout.audio_list_row_radio86233);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        assertEquals("Morning Show", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("News and talk", ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
        // The second track has an empty title, so the adapter shows its URI instead. Being the
        // current index, it is drawn bold.
        TextView untitled = adapter.getView(1, null, parent).findViewById(android.R.id.text1);
        assertEquals("http://localhost:8765/b", untitled.getText().toString());
        assertEquals(Typeface.BOLD, untitled.getTypeface().getStyle());
    }

    @Test
    public void listRowsGetTopMiddleBottomAndSingleBackgrounds() {
        ListBackgroundAdapter adapter = new ListBackgroundAdapter(activity);
        FrameLayout parent = new FrameLayout(activity);
        adapter.setItems(List.of("a", "b", "c"));
        // Before styleEnabled is set, a row gets the plain holo selector.
        assertEquals(R.drawable.dash_list_selector_holo_light_000, background(adapter, 0, parent));

        // styleEnabled and stretched are set by reflection. Row position then picks the top,
        // middle or bottom drawable, and a one-item list gets the single one.
        ReflectionHelpers.setField(adapter, "styleEnabled", 1);
        assertEquals(R.drawable.selector_panel_list_top_000, background(adapter, 0, parent));
        assertEquals(R.drawable.selector_panel_list_middle_000, background(adapter, 1, parent));
        assertEquals(R.drawable.selector_panel_list_bottom_000, background(adapter, 2, parent));
        adapter.setItems(List.of("a"));
        assertEquals(R.drawable.selector_panel_list_single_000, background(adapter, 0, parent));

        ReflectionHelpers.setField(adapter, "stretched", true);
        adapter.setItems(List.of("a", "b", "c"));
        assertEquals(R.drawable.selector_panel_list_top_when_stretched_000, background(adapter, 0, parent));
        // In stretched mode, position 2 of three rows is expected to get the stretched middle
        // drawable.
        assertEquals(R.drawable.selector_panel_list_middle_when_stretched_000, background(adapter, 2, parent));
    }

    private static int background(ListBackgroundAdapter adapter, int position, FrameLayout parent) {
        // Asks the drawable shadow which resource the row's background was created from.
        return shadowOf(adapter.getView(position, null, parent).getBackground()).getCreatedFromResId();
    }

    @Test
    public void timesShowAsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        // Input is in milliseconds and is cut down to whole seconds, so 9999 shows 0:09 and 65000
        // shows 1:05. Minutes never roll into hours, so 4500000 shows 75:00, and a negative time
        // shows 0:00.
        assertEquals("0:09", TimeFormatter.format(9999));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("75:00", TimeFormatter.format(4500000));
        assertEquals("0:00", TimeFormatter.format(-1));
    }
}
