/*
 * Drives the Google in-app billing wrapper against the in-memory GooglePlay service and checks the
 * exact lines the engine hears. The cases are billing support, unpaid and paid purchases,
 * restores, data signed with a foreign key, a replayed broadcast, a missing Market service and
 * unbinding. Before each test, GooglePlay is installed as the service the billing bind reaches,
 * and its public key is handed to StellaGoogleIAB, so signed purchase data verifies unless a test
 * swaps the key.
 */
package org.dalsanex.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.util.List;

import org.dalsanex.host.Engine;
import org.dalsanex.host.GooglePlay;
import org.dalsanex.lib.BillingService;
import org.dalsanex.lib.Consts;
import org.dalsanex.lib.StellaGoogleIAB;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GoogleIABTest extends GameTest
{
    private GooglePlay googlePlay;

    @Before
    public void installGooglePlay()
    {
        // This runs after the superclass's @Before has built the activity, which is needed because
        // installing takes the game's Application.
        googlePlay = GooglePlay.install(game.getApplication());
        StellaGoogleIAB.setPublicKey(GooglePlay.publicKey());
    }

    @Test
    public void checkBillingSupportedTellsTheEngine()
    {
        StellaGoogleIAB.checkBillingSupported();
        assertEquals(List.of("nativeHandleCheckBillingSupportedGoogleIAB(true)"), heard());
    }

    @Test
    public void unpaidPurchaseFails()
    {
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        // There is no makeNextPurchasePaid call, so GooglePlay answers RESULT_USER_CANCELED and
        // the engine hears only the failure, carrying the developer payload.
        assertEquals(List.of("nativeHandleOnPurchaseFailedGoogleIAB(payload-1)"), heard());
    }

    @Test
    public void paidPurchaseIsPurchasedThenRestored()
    {
        googlePlay.makeNextPurchasePaid();
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        // order-1 comes from GooglePlay's request counter, so this holds only while the purchase
        // is the first billing request this GooglePlay instance received.
        assertEquals(List.of("nativeHandleOnPurchaseStateChangeGoogleIAB(PURCHASED, sword, order-1, payload-1)"), heard());
        // Cleared so that the next assertion sees only what the restore produces.
        Engine.heard.clear();
        StellaGoogleIAB.restoreTransactions();
        // GooglePlay broadcasts RESULT_OK for the restore before the signed purchase list, which
        // fixes the order of these two lines.
        assertEquals(List.of("nativeHandleOnRestoreTransactionsResponseGoogleIAB(0)",
            "nativeHandleOnRestorePurchaseStateChangeGoogleIAB(PURCHASED, sword, order-1, payload-1)"), heard());
    }

    @Test
    public void purchaseDataSignedWithAnotherKeyReachesNoOne() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // This fresh RSA key did not sign GooglePlay's data, so the signed purchase data fails
        // verification, and neither the engine nor the wrapper's onPurchaseStateChange log line
        // may see it.
        StellaGoogleIAB.setPublicKey(Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        googlePlay.makeNextPurchasePaid();
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        assertEquals(List.of(), heard());
        assertTrue(ShadowLog.getLogsForTag("StellaGoogleIAB").stream().noneMatch(log -> log.msg.startsWith("onPurchaseStateChange")));
    }

    @Test
    public void replayedPurchaseDataReachesNoOne()
    {
        googlePlay.makeNextPurchasePaid();
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        assertEquals(1, heard().size());
        // This is the first state-changed broadcast, the signed data GooglePlay sent for this
        // purchase. Sending it a second time must leave the count at 1, meaning the repeat reaches
        // the engine no more.
        Intent stateChanged = shadowOf(game.getApplication()).getBroadcastIntents().stream()
            .filter(intent -> Consts.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())).findFirst().get();
        game.sendBroadcast(stateChanged);
        assertEquals(1, heard().size());
    }

    @Test
    public void withoutGooglePlayTheMarketAlertShowsAndTheEngineHearsNothing()
    {
        // Binding to the Market billing action now fails, as on a device without Google Play, so
        // the wrapper shows its alert and sends no request.
        shadowOf(game.getApplication()).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        assertEquals("This app cannot connect to Market.", shadowOf(latestAlert()).getMessage());
        assertEquals(List.of(), heard());
    }

    @Test
    public void unbindReleasesTheConnection()
    {
        StellaGoogleIAB.checkBillingSupported();
        // Called only to drain the looper, so that the bind and the support check finish before
        // unbinding.
        heard();
        StellaGoogleIAB.unbind();
        assertTrue(shadowOf(game.getApplication()).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(game.getApplication()).getUnboundServiceConnections().get(0) instanceof BillingService);
    }
}
