/*
 * Robolectric tests of AdManager's network choice and fallback chain, run against a real Activity
 * and a host FrameLayout that holds a child with id ad_view. Each test builds the chain with
 * getNextFallbackNetwork. It then checks which AdProvider selectNetwork returns, what the ad view
 * shows, and that the static lifecycle hooks reach the network already created.
 */
package com.mivorio.dev331365.app438304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final AdManager manager = new AdManager();
    private Activity activity;
    private FrameLayout host;
    private FrameLayout adView;

    @Before
    public void makeAHostViewWithAnAdView() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FrameLayout(activity);
        adView = new FrameLayout(activity);
        adView.setId(R.id.ad_view);
        host.addView(adView);
        // Resetting the fallback index makes the chain start from its first network in every test.
        manager.resetFallbackIndex();
    }

    @Test
    public void selectNetworkGivesAdMobItsWholeShareAndRestartsTheFallbackChain() {
        manager.getNextFallbackNetwork(activity, host);
        AdProvider network = manager.selectNetwork();
        assertTrue(network instanceof AdMobNetwork);
        assertSame(manager, network.fallbackListener);
        assertFalse(network.adLoaded);
        // every roll of 0..99 falls under AdMob's cut-off of 100
        for (int i = 0; i < 20; i++) {
            assertSame(network, manager.selectNetwork());
        }
        // the chain starts again from AdMob
        manager.getNextFallbackNetwork(activity, host);
        assertTrue(network.adLoaded);
    }

    @Test
    public void theFallbackChainShowsAdMobThenRunsOut() {
        manager.getNextFallbackNetwork(activity, host);
        // The first step of the chain puts a TextView reading "Ad" into the ad view, read here as
        // its first child. Clearing the view afterwards lets the next check see whether the later
        // calls add anything.
        assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());
        adView.removeAllViews();

        // no network follows AdMob in the chain
        manager.getNextFallbackNetwork(activity, host);
        manager.getNextFallbackNetwork(activity, host);
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void theActivityLifecycleReachesACreatedNetwork() {
        manager.getNextFallbackNetwork(activity, host);
        AdProvider adMob = manager.selectNetwork();
        manager.getNextFallbackNetwork(activity, host);
        assertTrue(adMob.adLoaded);
        AdManager.onActivityCreate(activity);
        AdManager.onActivityStart(activity);
        AdManager.onActivityDestroy(activity);
        // Destroying the activity is expected to clear the loaded flag on the network the chain
        // had already loaded.
        assertFalse(adMob.adLoaded);
    }
}
