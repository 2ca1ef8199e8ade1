/*
 * Checks the Amazon and Samsung store wrappers against the in-memory PurchasingManager and Plasma
 * classes. The cases are item data with an unknown SKU, unpaid and paid purchases, the group id
 * and developer flag set on the wrapper's Plasma object, item lists for a known and an unknown
 * group, and Samsung purchase results. Catalogues and the paid flag are set through the stores'
 * test hooks before each request, and every expectation is the exact line the engine records.
 */
package org.dalsanex.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;

import java.util.List;

import org.dalsanex.host.Engine;
import org.dalsanex.lib.PlasmaControls;
import org.dalsanex.lib.StellaAmazonIAP;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class StoresTest extends GameTest
{
    @Test
    public void amazonItemDataReportsUnavailableSkusAndStillTheFoundItems()
    {
        PurchasingManager.addItem(new Item("gems.100", "100 gems", "A bag of gems"));
        String requestId = StellaAmazonIAP.initiateItemDataRequest(new String[] { "gems.100", "gems.999" });
        // gems.999 is not in the catalogue, so the engine hears one unavailable SKU and one found
        // item with its title and description, tagged with the same request id the call returned.
        assertEquals(List.of("nativeHandleItemDataResponse(" + requestId + ", 1, [gems.999], 1, [gems.100], [100 gems], [A bag of gems])"), heard());
    }

    @Test
    public void amazonPurchaseFailsUnpaidAndSucceedsPaid()
    {
        PurchasingManager.addItem(new Item("sword.gold", "Gold sword", "Sharp"));
        String unpaid = StellaAmazonIAP.initiatePurchaseRequest("sword.gold");
        PurchasingManager.makeNextPurchasePaid();
        String paid = StellaAmazonIAP.initiatePurchaseRequest("sword.gold");
        // The engine hears status 0 for the unpaid request, which PurchasingManager answers
        // FAILED, and 1 for the paid one, answered SUCCESSFUL. PurchasingManager's owned set is
        // static and never cleared, so if another test bought sword.gold first, the paid request
        // would come back ALREADY_ENTITLED instead.
        assertEquals(List.of("nativeHandlePurchaseResponse(" + unpaid + ", 0)", "nativeHandlePurchaseResponse(" + paid + ", 1)"), heard());
    }

    @Test
    public void setItemGroupIDThenSetDeveloperMode()
    {
        PlasmaControls.setItemGroupID("100000001");
        Object plasmaControls = ReflectionHelpers.getStaticField(PlasmaControls.class, "_sharedPlasmaControls");
        // Reads the wrapper's private Plasma by reflection to see what setItemGroupID gave it: the
        // group id, the wrapper itself as listener, and developer flag 0 until setDeveloperMode
        // sets it to 1.
        Plasma plasma = ReflectionHelpers.getField(plasmaControls, "_plasma");
        assertEquals("100000001", plasma.itemGroupId);
        assertSame(plasmaControls, plasma.listener);
        assertEquals(0, plasma.developerFlag);
        PlasmaControls.setDeveloperMode();
        assertEquals(1, plasma.developerFlag);
    }

    @Test
    public void itemListReachesTheEngineForAKnownGroupOnly()
    {
        Plasma.addItem("200000001", new ItemInformation("000001", "Shield", "Blocks one hit"));
        PlasmaControls.setItemGroupID("200000001");
        PlasmaControls.requestItemInformationList(7);
        // The expected line is transaction 7, status 0, then the item's id, title and description
        // arrays, and finally the item count 1.
        assertEquals(List.of("nativeHandleItemInformationListReceivedPLASMA(7, 0, [000001], [Shield], [Blocks one hit], 1)"), heard());
        Engine.heard.clear();
        PlasmaControls.setItemGroupID("200000002");
        PlasmaControls.requestItemInformationList(8);
        // No item was ever added to group 200000002, and the engine hears nothing for it, not even
        // a failure status.
        assertEquals(List.of(), heard());
    }

    @Test
    public void samsungPurchaseFinishesFailedUnpaidAndWithZeroPaid()
    {
        Plasma.addItem("300000001", new ItemInformation("000001", "Shield", "Blocks one hit"));
        PlasmaControls.setItemGroupID("300000001");
        PlasmaControls.requestPurchaseItem(1, "000001");
        assertEquals(List.of("nativeHandlePurchaseItemFinishedPLASMA(1, 1)"), heard());
        Plasma.makeNextPurchasePaid();
        PlasmaControls.requestPurchaseItem(2, "000001");
        // An unpaid purchase finishes with status 1 and a paid one with 0, and the wrapper must
        // also have logged a line starting purchaseID:.
        assertEquals(List.of("nativeHandlePurchaseItemFinishedPLASMA(1, 1)", "nativeHandlePurchaseItemFinishedPLASMA(2, 0)"), heard());
        assertTrue(ShadowLog.getLogsForTag("PlasmaControls").stream().anyMatch(log -> log.msg.startsWith("purchaseID: ")));
    }
}
