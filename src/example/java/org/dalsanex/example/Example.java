/*
 * Drives the whole library from one Robolectric test, in the order the engine would. It builds the
 * game activity, then raises each kind of alert and presses one of its buttons. It runs the Google
 * Play billing calls after GooglePlay.install, fills the Amazon and Samsung catalogues through
 * their static addItem calls, and calls the Tapjoy, Chartboost and AdColony jobs. After every job,
 * idle or press runs whatever the job posted to the main looper and prints the job's label, so the
 * printed lines follow the order of the calls.
 */
package org.dalsanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.amazon.inapp.purchasing.Item;
import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;

import org.dalsanex.host.GameActivity;
import org.dalsanex.host.GooglePlay;
import org.dalsanex.lib.PlasmaControls;
import org.dalsanex.lib.StellaAdcolony;
import org.dalsanex.lib.StellaAmazonIAP;
import org.dalsanex.lib.StellaChartboost;
import org.dalsanex.lib.StellaGoogleIAB;
import org.dalsanex.lib.StellaNativeActivity;
import org.dalsanex.lib.StellaTapjoyConnect;
import org.dalsanex.lib.StellaUIKitControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Plays the host's part: starts a game's activity, installs Google Play and fills the stores'
// catalogues, then calls each job as the engine would and prints what the engine heard.
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run()
    {
        // This is set before the activity is built, so log lines written during setup also reach
        // standard output.
        ShadowLog.stream = System.out;  // the library's log too
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The label is built before idle runs the looper, so it reports the shared activity and
        // package name as setup left them.
        idle("start: activity " + (StellaNativeActivity.sharedNativeActivity() == game) + ", package " + StellaNativeActivity.packageName());
        game.initJVMUIThread();
        idle("initJVMUIThread");

        // The device id must be set on the shadowed TelephonyManager before getTMDeviceID is read
        // on the next line; ActivityJobsTest.deviceFacts expects null until one is set.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        System.out.println("device: rotation " + StellaNativeActivity.getRotation() + ", id " + StellaNativeActivity.getTMDeviceID()
            + ", model " + StellaNativeActivity.getDeviceModel() + ", locale " + StellaNativeActivity.getLocale());
        StellaNativeActivity.alertMessage("Level complete");
        press(AlertDialog.BUTTON_POSITIVE, "alertMessage");
        StellaNativeActivity.alertToQuit();
        press(AlertDialog.BUTTON_POSITIVE, "alertToQuit");
        StellaUIKitControls.showAlertDialog("Continue?", "Use a life", new String[] { "Yes", "No", "Shop" });
        // Shop, the third of the three titles, sits on the neutral button; ActivityJobsTest
        // expects that press to send index 2 to the engine.
        press(AlertDialog.BUTTON_NEUTRAL, "showAlertDialog");

        GooglePlay.install(game.getApplication());
        StellaGoogleIAB.setPublicKey(GooglePlay.publicKey());
        StellaGoogleIAB.checkBillingSupported();
        idle("checkBillingSupported");
        StellaGoogleIAB.requestPurchase("sword", "payload-1");
        idle("requestPurchase (the buyer cancels)");
        StellaGoogleIAB.restoreTransactions();
        idle("restoreTransactions");
        StellaGoogleIAB.unbind();
        // The count is read while the label string is built, which happens before idle runs the
        // looper, so it counts the connections released by unbind itself.
        idle("unbind: " + shadowOf(game.getApplication()).getUnboundServiceConnections().size() + " connection released");

        // Only gems.100 is in the catalogue, so the data request below asks for one known item and
        // one unknown one.
        com.amazon.inapp.purchasing.PurchasingManager.addItem(new Item("gems.100", "100 gems", "A bag of gems"));
        String id = StellaAmazonIAP.initiateItemDataRequest(new String[] { "gems.100", "gems.999" });
        idle("Amazon initiateItemDataRequest: " + id);
        id = StellaAmazonIAP.initiatePurchaseRequest("gems.100");
        idle("Amazon initiatePurchaseRequest (unpaid): " + id);

        // Both items are added under the group id that setItemGroupID selects next, so the list
        // request can find them.
        Plasma.addItem("100000001", new ItemInformation("000001", "Shield", "Blocks one hit"));
        Plasma.addItem("100000001", new ItemInformation("000002", "Potion", "Heals fully"));
        PlasmaControls.setItemGroupID("100000001");
        PlasmaControls.setDeveloperMode();
        PlasmaControls.requestItemInformationList(7);
        idle("Samsung requestItemInformationList");
        PlasmaControls.requestPurchaseItem(8, "000001");
        idle("Samsung requestPurchaseItem (unpaid)");

        StellaTapjoyConnect.enableLogging();
        System.out.println("Tapjoy requestTapjoyConnect: " + StellaTapjoyConnect.requestTapjoyConnect("tapjoy-app", "secret"));
        StellaTapjoyConnect.awardTapPoints(50);
        StellaTapjoyConnect.spendTapPoints(20);
        // This asks for more than is left: 50 awarded less 20 spent leaves 30.
        StellaTapjoyConnect.spendTapPoints(1000);
        StellaTapjoyConnect.getTapPoints();
        idle("Tapjoy points");
        StellaTapjoyConnect.showOffers();
        // shown() is evaluated before idle runs the looper, so it reports only what showOffers put
        // on screen directly.
        idle("Tapjoy showOffers: " + shown());

        StellaChartboost.startSession("chartboost-app", "signature");
        StellaChartboost.showInterstitial();
        idle("Chartboost showInterstitial: " + shown());
        StellaAdcolony.configure("adcolony-app", "zone-1");
        StellaAdcolony.show();
        idle("AdColony show: " + shown());
    }

    /**
     * Runs the looper first so the dialog the job posted exists, then takes the newest dialog. It
     * prints that dialog's title and the label of the given button, clicks the button, and runs
     * the looper again so that the click's posted work also happens. The cast throws
     * ClassCastException if the newest dialog is not an AlertDialog.
     */
    private static void press(int button, String job)
    {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(job + ": dialog \"" + shadowOf(dialog).getTitle() + "\", pressing " + dialog.getButton(button).getText());
        dialog.getButton(button).performClick();
        idle(job);
    }

    private static String shown()
    {
        // getLatestDialog is null when no dialog has been created yet; a dialog that was created
        // but later dismissed counts as nothing shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? "a dialog shows" : "nothing shows";
    }

    // runs what was posted to the UI thread, then says which job it was
    private static void idle(String job)
    {
        ShadowLooper.idleMainLooper();
        System.out.println("-- " + job);
    }
}
