/*
 * Checks the Tapjoy wrapper's logging switch, its connect result with and without an app id, the
 * points totals and failure the engine hears, and that showOffers called from another thread still
 * puts up the offer wall dialog.
 */
package org.dalsanex.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import java.util.List;

import org.dalsanex.lib.StellaTapjoyConnect;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TapjoyTest extends GameTest
{
    @Test
    public void enableLoggingTurnsTapjoysLoggingOn()
    {
        TapjoyLog.enableLogging(false);
        StellaTapjoyConnect.enableLogging();
        assertTrue(TapjoyLog.loggingEnabled);
    }

    @Test
    public void requestTapjoyConnectNeedsAnAppId()
    {
        assertEquals(0, StellaTapjoyConnect.requestTapjoyConnect("tapjoy-app", "secret"));
        assertEquals(-1, StellaTapjoyConnect.requestTapjoyConnect("", "secret"));
    }

    @Test
    public void pointsAreAwardedSpentAndReportedAndOverspendingFails()
    {
        // balance is a static of TapjoyConnect that outlives a test, so it is zeroed first. The
        // engine then hears 50 after the award and 30 after spending 20. Spending 31 fails because
        // 31 exceeds 30, and asking for the total gives 30 again.
        ReflectionHelpers.setStaticField(TapjoyConnect.class, "balance", 0);
        StellaTapjoyConnect.requestTapjoyConnect("tapjoy-app", "secret");
        StellaTapjoyConnect.awardTapPoints(50);
        StellaTapjoyConnect.spendTapPoints(20);
        StellaTapjoyConnect.spendTapPoints(31);
        StellaTapjoyConnect.getTapPoints();
        assertEquals(List.of("nativeHandleGetAwardPointsResponse(Tap Points, 50)", "nativeHandleGetSpendPointsResponse(Tap Points, 30)",
            "nativeHandleGetSpendPointsResponseFailed(Balance too low: 30 Tap Points)", "nativeHandleGetUpdatedPoints(Tap Points, 30)"), heard());
    }

    @Test
    public void showOffersShowsTheOfferWallFromTheUIThread() throws InterruptedException
    {
        StellaTapjoyConnect.requestTapjoyConnect("tapjoy-app", "secret");
        // The call comes from a separate thread, as the engine makes it, yet the dialog must end
        // up showing once the UI thread has run.
        fromEngineThread(StellaTapjoyConnect::showOffers);
        assertEquals("Offer wall", shadowOf((AlertDialog) shownDialog()).getTitle());
    }
}
