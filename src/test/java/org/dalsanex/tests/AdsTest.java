/*
 * Checks the Chartboost and AdColony wrappers by reading the public fields of the ChartBoost and
 * AdColony classes they drive, and by reading the library's log messages. Before each test the
 * shared ChartBoost and AdColony.appId are cleared, so a session or configuration left by an
 * earlier test cannot make a later one pass.
 */
package org.dalsanex.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.ChartBoost;
import com.jirbo.adcolony.AdColony;

import java.util.List;
import java.util.Set;

import org.dalsanex.lib.StellaAdcolony;
import org.dalsanex.lib.StellaChartboost;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends GameTest
{
    @Before
    public void forgetTheLastSessions()
    {
        // The static field shared is cleared by reflection, so each test starts without the
        // previous test's ChartBoost.
        ReflectionHelpers.setStaticField(ChartBoost.class, "shared", null);
        AdColony.appId = null;
    }

    private static List<String> chartboostLogs()
    {
        // Returns the messages logged under the StellaChartboost tag, in the order they were
        // written.
        return ShadowLog.getLogsForTag("StellaChartboost").stream().map(log -> log.msg).toList();
    }

    @Test
    public void startSessionInstallsFromTheUIThread() throws InterruptedException
    {
        fromEngineThread(() -> StellaChartboost.startSession("chartboost-app", "signature"));
        ChartBoost chartboost = ChartBoost.getSharedChartBoost(game);
        // Called from another thread, startSession only posts its work: ChartBoost is not
        // installed until the main looper runs.
        assertFalse(chartboost.installed);
        ShadowLooper.idleMainLooper();
        assertTrue(chartboost.installed);
        assertEquals("chartboost-app", chartboost.appId);
        assertEquals("signature", chartboost.appSignature);
        // The wrapper's private static instance is read by reflection; its delegate must be the
        // very one handed to ChartBoost.
        Object stellaChartboost = ReflectionHelpers.getStaticField(StellaChartboost.class, "_sharedChartboost");
        assertSame(ReflectionHelpers.getField(stellaChartboost, "chartBoostDelegate"), chartboost.delegate);
    }

    @Test
    public void showInterstitialAsksTheDelegateAndShowsOrFailsWithoutAnAppId()
    {
        StellaChartboost.startSession("chartboost-app", "signature");
        StellaChartboost.showInterstitial();
        shownDialog().dismiss();
        // The messages are compared exactly as the library logs them; both questions must have
        // been asked on the way to showing the interstitial.
        assertTrue(chartboostLogs().containsAll(List.of("SHOULD REQUEST INSTERSTITIAL?", "SHOULD DISPLAY INTERSTITIAL?")));
        // An empty app id must show nothing and must leave the failure message as the last log
        // entry.
        StellaChartboost.startSession("", "signature");
        StellaChartboost.showInterstitial();
        assertNull(shownDialog());
        assertEquals("INTERSTITIAL REQUEST FAILED", chartboostLogs().get(chartboostLogs().size() - 1));
    }

    @Test
    public void configureFromTheUIThread() throws InterruptedException
    {
        fromEngineThread(() -> StellaAdcolony.configure("adcolony-app", "zone-1"));
        // appId is still null right after the call from the other thread, because configure's work
        // waits for the main looper.
        assertNull(AdColony.appId);
        ShadowLooper.idleMainLooper();
        assertEquals("adcolony-app", AdColony.appId);
        assertEquals(Set.of("zone-1"), AdColony.zoneIds);
        assertSame(game, AdColony.activity);
    }

    @Test
    public void showShowsTheZonesVideoAdOnlyWhenTheZoneIsConfigured()
    {
        StellaAdcolony.configure("adcolony-app", "zone-1");
        StellaAdcolony.show();
        shownDialog().dismiss();
        // Reconfiguring with an empty zone id must stop show from putting up a dialog.
        StellaAdcolony.configure("adcolony-app", "");
        StellaAdcolony.show();
        assertNull(shownDialog());
    }
}
