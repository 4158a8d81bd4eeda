/*
 * Chooses which ad provider to show and which to try next when one falls back, and relays activity
 * lifecycle callbacks to every provider object built so far. selectNetwork draws a number from 0
 * to 99 and compares it with cumulative cut-offs built from per-network percentages.
 * getNextFallbackNetwork walks numbered fallback slots from currentFallbackIndex and shows the
 * provider for the next usable slot inside a host view. All state is static, so every AdManager
 * instance shares the same percentages, cut-offs, providers and fallback position.
 */
package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdManager implements AdFallbackListener {
    /**
     * Fixed false in the static block; gates LeadBolt in computeMaxIndex, the share split, the
     * cut-offs, the weighted pick and fallback slot 4.
     */
    private static final boolean leadBoltEnabled;
    /**
     * When false, selectNetwork returns null without drawing; the static block sets it true.
     */
    private static final boolean percentagesEnabled;
    /**
     * Built lazily by getAdMobNetwork; the other provider fields are likewise null until assigned,
     * and the lifecycle relays skip null ones.
     */
    private static AdMobNetwork adMobNetwork;
    /**
     * Each network's percentage and cumulative cut-off pair starts at -1 in the static block;
     * selectNetwork rewrites AdMob's and LeadBolt's percentages when the enabled shares do not
     * total 100.
     */
    private static int adMobPercentage;
    private static int adMobCutOff;
    private static int millennialMediaPercentage;
    private static int millennialMediaCutOff;
    private static int mobPartnerPercentage;
    private static int mobPartnerCutOff;
    private static int adZerkPercentage;
    private static int adZerkCutOff;
    private static int javascriptAdPercentage;
    private static int javascriptAdCutOff;
    private static int leadBoltPercentage;
    private static int leadBoltCutOff;
    private static int adIQuityPercentage;
    private static int adIQuityCutOff;
    private static int amazonPercentage;
    private static int amazonCutOff;
    private static int samsungAdHubPercentage;
    private static int samsungAdHubCutOff;
    private static int appLovinPercentage;
    private static int appLovinCutOff;
    private static int startAppPercentage;
    private static int startAppCutOff;
    private static int airpushPercentage;
    private static int airpushCutOff;
    private static int airpush360Percentage;
    private static int airpush360CutOff;
    private static int staticAdPercentage;
    private static int staticAdCutOff;
    private static MillennialMediaNetwork millennialMediaNetwork;
    private static MobPartnerNetwork mobPartnerNetwork;
    private static AdZerkNetwork adZerkNetwork;
    private static JavascriptAdNetwork javascriptAdNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AdIQuityNetwork adIQuityNetwork;
    private static AmazonNetwork amazonNetwork;
    private static SamsungAdHubNetwork samsungAdHubNetwork;
    private static AppLovinNetwork appLovinNetwork;
    private static NoOpAdNetwork startAppNetwork;
    private static AirpushNetwork airpushNetwork;
    private static Airpush360Network airpush360Network;
    private static NoOpFallbackNetwork staticAdNetwork;
    /**
     * Current fallback slot; selectNetwork and resetFallbackIndex set it to 0, and each
     * getNextFallbackNetwork call with a host view adds one before scanning.
     */
    private static int currentFallbackIndex;
    /**
     * When true, AdMob is left out of the count, the share split, the cut-offs, the pick and
     * fallback slot 1; resetCutOffs sets it back to false.
     */
    private static boolean adsDisabled;
    /**
     * Highest fallback slot getNextFallbackNetwork scans before giving up.
     */
    private static final int maxFallbackIndex;
    /**
     * While false, each selectNetwork call rebuilds the cut-offs from the current percentages;
     * resetCutOffs sets it false again.
     */
    private static boolean percentagesInitialized;

    static {
        // Starting every share at -1 means that, with AdMob enabled, the first selectNetwork call
        // finds a sum other than 100 and rebuilds the shares.
        adMobPercentage = -1;
        adMobCutOff = -1;
        millennialMediaPercentage = -1;
        millennialMediaCutOff = -1;
        mobPartnerPercentage = -1;
        mobPartnerCutOff = -1;
        adZerkPercentage = -1;
        adZerkCutOff = -1;
        javascriptAdPercentage = -1;
        javascriptAdCutOff = -1;
        leadBoltPercentage = -1;
        leadBoltCutOff = -1;
        adIQuityPercentage = -1;
        adIQuityCutOff = -1;
        amazonPercentage = -1;
        amazonCutOff = -1;
        samsungAdHubPercentage = -1;
        samsungAdHubCutOff = -1;
        appLovinPercentage = -1;
        appLovinCutOff = -1;
        startAppPercentage = -1;
        startAppCutOff = -1;
        airpushPercentage = -1;
        airpushCutOff = -1;
        airpush360Percentage = -1;
        airpush360CutOff = -1;
        staticAdPercentage = -1;
        staticAdCutOff = -1;
        percentagesInitialized = false;
        // computeMaxIndex returns at most 2, so this bound is always 9, which keeps LeadBolt's
        // slot 4 inside the fallback scan.
        maxFallbackIndex = Math.max(computeMaxIndex(), 9);
        leadBoltEnabled = false;
        percentagesEnabled = true;
    }

    /**
     * Passes the activity's create callback to each provider field that is not null, in the same
     * fixed order the start and destroy relays use.
     */
    static void onActivityCreate(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onCreate(activity);
        }
        if (millennialMediaNetwork != null) {
            millennialMediaNetwork.onCreate(activity);
        }
        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onCreate(activity);
        }
        if (adZerkNetwork != null) {
            adZerkNetwork.onCreate(activity);
        }
        if (javascriptAdNetwork != null) {
            javascriptAdNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (adIQuityNetwork != null) {
            adIQuityNetwork.onCreate(activity);
        }
        if (amazonNetwork != null) {
            amazonNetwork.onCreate(activity);
        }
        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.onCreate(activity);
        }
        if (appLovinNetwork != null) {
            appLovinNetwork.onCreate(activity);
        }
        if (startAppNetwork != null) {
            startAppNetwork.onCreate(activity);
        }
        if (airpushNetwork != null) {
            airpushNetwork.onCreate(activity);
        }
        if (airpush360Network != null) {
            airpush360Network.onCreate(activity);
        }
        if (staticAdNetwork != null) {
            staticAdNetwork.onCreate(activity);
        }
    }

    /**
     * Re-enables ads. If they were disabled, every cut-off goes back to -1 and
     * percentagesInitialized is cleared, so the next selectNetwork rebuilds cut-offs with AdMob
     * counted again; percentages are left as they are.
     */
    static void resetCutOffs() {
        if (adsDisabled) {
            percentagesInitialized = false;
            adMobCutOff = -1;
            millennialMediaCutOff = -1;
            mobPartnerCutOff = -1;
            adZerkCutOff = -1;
            javascriptAdCutOff = -1;
            leadBoltCutOff = -1;
            adIQuityCutOff = -1;
            amazonCutOff = -1;
            samsungAdHubCutOff = -1;
            appLovinCutOff = -1;
            startAppCutOff = -1;
            airpushCutOff = -1;
            airpush360CutOff = -1;
            staticAdCutOff = -1;
        }
        adsDisabled = false;
    }

    /**
     * Passes the activity start callback to each provider that exists; a provider created later
     * does not get it replayed.
     */
    static void onActivityStart(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onStart(activity);
        }
        if (millennialMediaNetwork != null) {
            millennialMediaNetwork.onStart(activity);
        }
        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onStart(activity);
        }
        if (adZerkNetwork != null) {
            adZerkNetwork.onStart(activity);
        }
        if (javascriptAdNetwork != null) {
            javascriptAdNetwork.onStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStart(activity);
        }
        if (adIQuityNetwork != null) {
            adIQuityNetwork.onStart(activity);
        }
        if (amazonNetwork != null) {
            amazonNetwork.onStart(activity);
        }
        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.onStart(activity);
        }
        if (appLovinNetwork != null) {
            appLovinNetwork.onStart(activity);
        }
        if (startAppNetwork != null) {
            startAppNetwork.onStart(activity);
        }
        if (airpushNetwork != null) {
            airpushNetwork.onStart(activity);
        }
        if (airpush360Network != null) {
            airpush360Network.onStart(activity);
        }
        if (staticAdNetwork != null) {
            staticAdNetwork.onStart(activity);
        }
    }

    /**
     * Passes the destroy callback to each existing provider; the fields keep their objects, so a
     * later activity's callbacks reach the same providers.
     */
    static void onActivityDestroy(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onDestroy(activity);
        }
        if (millennialMediaNetwork != null) {
            millennialMediaNetwork.onDestroy(activity);
        }
        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onDestroy(activity);
        }
        if (adZerkNetwork != null) {
            adZerkNetwork.onDestroy(activity);
        }
        if (javascriptAdNetwork != null) {
            javascriptAdNetwork.onDestroy(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onDestroy(activity);
        }
        if (adIQuityNetwork != null) {
            adIQuityNetwork.onDestroy(activity);
        }
        if (amazonNetwork != null) {
            amazonNetwork.onDestroy(activity);
        }
        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.onDestroy(activity);
        }
        if (appLovinNetwork != null) {
            appLovinNetwork.onDestroy(activity);
        }
        if (startAppNetwork != null) {
            startAppNetwork.onDestroy(activity);
        }
        if (airpushNetwork != null) {
            airpushNetwork.onDestroy(activity);
        }
        if (airpush360Network != null) {
            airpush360Network.onDestroy(activity);
        }
        if (staticAdNetwork != null) {
            staticAdNetwork.onDestroy(activity);
        }
    }

    static void checkAllNetworks() {
        if (adMobNetwork != null) {
            AdMobNetwork network = adMobNetwork;
        }
        if (millennialMediaNetwork != null) {
            MillennialMediaNetwork network = millennialMediaNetwork;
        }
        if (mobPartnerNetwork != null) {
            MobPartnerNetwork network = mobPartnerNetwork;
        }
        if (adZerkNetwork != null) {
            AdZerkNetwork network = adZerkNetwork;
        }
        if (javascriptAdNetwork != null) {
            JavascriptAdNetwork network = javascriptAdNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adIQuityNetwork != null) {
            AdIQuityNetwork network = adIQuityNetwork;
        }
        if (amazonNetwork != null) {
            AmazonNetwork network = amazonNetwork;
        }
        if (samsungAdHubNetwork != null) {
            SamsungAdHubNetwork network = samsungAdHubNetwork;
        }
        if (appLovinNetwork != null) {
            AppLovinNetwork network = appLovinNetwork;
        }
        if (startAppNetwork != null) {
            NoOpAdNetwork network = startAppNetwork;
        }
        if (airpushNetwork != null) {
            AirpushNetwork network = airpushNetwork;
        }
        if (airpush360Network != null) {
            Airpush360Network network = airpush360Network;
        }
        if (staticAdNetwork != null) {
            NoOpFallbackNetwork network = staticAdNetwork;
        }
    }

    static void checkAllNetworksAgain() {
        if (adMobNetwork != null) {
            AdMobNetwork network = adMobNetwork;
        }
        if (millennialMediaNetwork != null) {
            MillennialMediaNetwork network = millennialMediaNetwork;
        }
        if (mobPartnerNetwork != null) {
            MobPartnerNetwork network = mobPartnerNetwork;
        }
        if (adZerkNetwork != null) {
            AdZerkNetwork network = adZerkNetwork;
        }
        if (javascriptAdNetwork != null) {
            JavascriptAdNetwork network = javascriptAdNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (adIQuityNetwork != null) {
            AdIQuityNetwork network = adIQuityNetwork;
        }
        if (amazonNetwork != null) {
            AmazonNetwork network = amazonNetwork;
        }
        if (samsungAdHubNetwork != null) {
            SamsungAdHubNetwork network = samsungAdHubNetwork;
        }
        if (appLovinNetwork != null) {
            AppLovinNetwork network = appLovinNetwork;
        }
        if (startAppNetwork != null) {
            NoOpAdNetwork network = startAppNetwork;
        }
        if (airpushNetwork != null) {
            AirpushNetwork network = airpushNetwork;
        }
        if (airpush360Network != null) {
            Airpush360Network network = airpush360Network;
        }
        if (staticAdNetwork != null) {
            NoOpFallbackNetwork network = staticAdNetwork;
        }
    }

    static void reset() {
    }

    /**
     * Counts enabled networks: 1 for AdMob unless ads are disabled, plus 1 for LeadBolt when
     * enabled, giving 0, 1 or 2.
     */
    private static int computeMaxIndex() {
        int i = 0;
        if (!adsDisabled) {
            i = 1;
        }
        if (leadBoltEnabled) {
            i++;
        }
        return i;
    }

    /**
     * Creates the AdMob provider on first use and returns that same object afterwards; once set,
     * the lifecycle relays reach it too.
     */
    private static AdProvider getAdMobNetwork() {
        if (adMobNetwork == null) {
            adMobNetwork = new AdMobNetwork();
        }
        return adMobNetwork;
    }

    /**
     * Same lazy creation for the LeadBolt provider, called from the LeadBolt branches.
     */
    private static AdProvider getLeadBoltNetwork() {
        if (leadBoltNetwork == null) {
            leadBoltNetwork = new LeadBoltNetwork();
        }
        return leadBoltNetwork;
    }

    /**
     * Sends the fallback chain back to its start, so the next getNextFallbackNetwork call tries
     * slot 1 first.
     */
    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

    /**
     * Advances to the next usable fallback slot and shows its provider inside adHostView; a null
     * host view does nothing, not even advancing the index.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View adHostView) {
        AdProvider ad;
        if (adHostView != null) {
            ad = null;
            // Only this one-step advance is stored; the scan below moves a local copy, so the next
            // call resumes one past the stored slot, not past the slot that was found.
            int fallbackIndex = currentFallbackIndex + 1;
            currentFallbackIndex = fallbackIndex;
            // Slot 1 is AdMob and slot 4 is LeadBolt; other slots are skipped. Example: from 0
            // this call reaches 1 and picks AdMob; from 1 it reaches 2 and, with LeadBolt off,
            // scans up past 9 and ends with no provider.
            while (true) {
                if (fallbackIndex > maxFallbackIndex) {
                    break;
                } else if (!adsDisabled && fallbackIndex == 1) {
                    ad = getAdMobNetwork();
                    break;
                } else if (leadBoltEnabled && fallbackIndex == 4) {
                    ad = getLeadBoltNetwork();
                    break;
                } else {
                    fallbackIndex++;
                }
            }
            // Registers this manager as the chosen provider's fallback listener and marks it not
            // loaded before it is shown.
            if (ad != null) {
                ad.fallbackListener = this;
                ad.adLoaded = false;
            }
            if (ad != null) {
                // The provider's own view is looked up inside the host view by its id; if absent
                // nothing is shown, though the index has already moved.
                View adView = ViewFinder.findView(adHostView, ad.getAdViewId());
                if (adView != null) {
                    ad.showAd(activity, adView);
                }
            }
        }
    }

    /**
     * Picks a provider by weight: a draw from 0 to 99 goes to the first network whose cumulative
     * cut-off is above it. Returns null when percentages are off or no cut-off exceeds the draw,
     * leaving the fallback index alone in that case.
     */
    public final AdProvider selectNetwork() {
        AdProvider ad;
        if (percentagesEnabled) {
            int value = new Random().nextInt(100);
            int maxIndex = computeMaxIndex();
            int val;
            // A disabled AdMob adds 0 to the share total checked below.
            if (!adsDisabled) {
                val = adMobPercentage;
            } else {
                val = 0;
            }
            // Spread 100% evenly over the enabled networks when the configured shares don't add up
            if ((leadBoltEnabled ? val + leadBoltPercentage : val) != 100 && maxIndex > 0) {
                // Example: both networks on gives maxIndex 2, share 50 and remainder 0, so 50
                // each; AdMob alone with its starting -1 gives maxIndex 1 and a share of 100.
                int remainder = 100 % maxIndex;
                int share;
                if (maxIndex != 1) {
                    share = 100 / maxIndex;
                } else {
                    share = 100;
                }
                if (!adsDisabled) {
                    // The remainder goes only to the first enabled network, so the new shares
                    // total exactly 100.
                    adMobPercentage = share + remainder;
                    remainder = 0;
                }
                if (leadBoltEnabled) {
                    leadBoltPercentage = share + remainder;
                }
            }
            // Cut-offs are running totals: LeadBolt's begins where AdMob's ends, or at 0 when
            // AdMob is disabled. Cut-offs of a disabled network are not touched.
            if (!percentagesInitialized) {
                int cutOff;
                if (!adsDisabled) {
                    adMobCutOff = adMobPercentage;
                    cutOff = adMobPercentage;
                } else {
                    cutOff = 0;
                }
                if (leadBoltEnabled) {
                    leadBoltCutOff = cutOff + leadBoltPercentage;
                }
            }
            // Example: cut-offs 50 and 100 send a draw of 37 to AdMob and 73 to LeadBolt; with
            // AdMob alone at 100 every draw picks it.
            if (!adsDisabled && value < adMobCutOff) {
                ad = getAdMobNetwork();
            } else if (leadBoltEnabled && value < leadBoltCutOff) {
                ad = getLeadBoltNetwork();
            } else {
                ad = null;
            }
            if (ad != null) {
                ad.fallbackListener = this;
                ad.adLoaded = false;
                // A fresh pick restarts the fallback chain, so the first fallback tries slot 1.
                currentFallbackIndex = 0;
            }
        } else {
            ad = null;
        }
        return ad;
    }
}
