/*
 * Checks the activity-level jobs of StellaNativeActivity and StellaUIKitControls on the game
 * activity that GameTest provides. It covers the shared activity and package name, device facts
 * read from shadowed system services, and the alert dialogs. For the dialogs it asserts the text
 * shown and the engine callbacks, as strings, that heard() reports after a button press. An empty
 * list means the press must reach no callback.
 */
package org.dalsanex.tests;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import java.util.List;
import java.util.Locale;

import org.dalsanex.host.Engine;
import org.dalsanex.lib.StellaNativeActivity;
import org.dalsanex.lib.StellaUIKitControls;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class ActivityJobsTest extends GameTest
{
    @Test
    public void startSharesTheActivityAndShowsAndHidesAnEmptyDialog()
    {
        assertSame(game, StellaNativeActivity.sharedNativeActivity());
        assertEquals("org.dalsanex.lib", StellaNativeActivity.packageName());
        AlertDialog dialog = latestAlert();
        // At start a dialog with no title or message must already exist and must have been
        // dismissed.
        assertTrue(TextUtils.isEmpty(shadowOf(dialog).getTitle()) && TextUtils.isEmpty(shadowOf(dialog).getMessage()));
        assertTrue(shadowOf(dialog).hasBeenDismissed());
    }

    @Test
    public void initJVMUIThreadTellsTheEngineFromTheUIThread() throws InterruptedException
    {
        // The call is made through fromEngineThread. Nothing may land in Engine.heard directly,
        // while heard() must report exactly one nativeSetJVMUIThread() call.
        fromEngineThread(game::initJVMUIThread);
        assertEquals(List.of(), Engine.heard);
        assertEquals(List.of("nativeSetJVMUIThread()"), heard());
    }

    @Test
    public void deviceFacts()
    {
        shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        Locale.setDefault(Locale.FRANCE);
        assertEquals(Surface.ROTATION_90, StellaNativeActivity.getRotation());
        // Manufacturer and model are joined with a hyphen: Acme and X1 give Acme-X1.
        assertEquals("Acme-X1", StellaNativeActivity.getDeviceModel());
        // Country comes first, then language: Locale.FRANCE (language fr, country FR) gives FR-fr.
        assertEquals("FR-fr", StellaNativeActivity.getLocale());
        // The id stays null until the shadowed TelephonyManager is given one.
        assertNull(StellaNativeActivity.getTMDeviceID());
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        assertEquals("490154203237518", StellaNativeActivity.getTMDeviceID());
    }

    @Test
    public void alertMessageOKReachesTheEngine()
    {
        StellaNativeActivity.alertMessage("Saved");
        AlertDialog dialog = latestAlert();
        assertEquals("Stella SDK", shadowOf(dialog).getTitle());
        assertEquals("Saved", shadowOf(dialog).getMessage());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(List.of("nativeHandleAlertMessageOKPressed()"), heard());
    }

    @Test
    public void alertToQuitOKReachesTheEngineAndCancelOnlyDismisses()
    {
        StellaNativeActivity.alertToQuit();
        AlertDialog dialog = latestAlert();
        assertEquals("Press OK to quit", shadowOf(dialog).getTitle());
        // Cancel must only dismiss: no callback, and the dialog is no longer showing.
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(List.of(), heard());
        assertFalse(dialog.isShowing());
        // A second alertToQuit after the dismissal produces a fresh latest alert, whose OK press
        // must reach the engine.
        StellaNativeActivity.alertToQuit();
        latestAlert().getButton(BUTTON_POSITIVE).performClick();
        assertEquals(List.of("nativeHandleAlertQuitOKPressed()"), heard());
    }

    @Test
    public void eachAlertShowsJustItsOwnMessageAndButtons()
    {
        StellaNativeActivity.alertMessage("Saved");
        StellaNativeActivity.alertToQuit();
        // The quit alert shown right after a message alert must carry no leftover message.
        assertTrue(TextUtils.isEmpty(shadowOf(latestAlert()).getMessage()));
        StellaNativeActivity.alertMessage("Saved again");
        // Going back to a message alert after a quit alert must hide the negative button the quit
        // alert used.
        assertEquals(View.GONE, latestAlert().getButton(BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void showAlertDialogSendsThePressedButtonsIndex()
    {
        StellaUIKitControls.showAlertDialog("Continue?", "Use a life", new String[] { "Yes", "No", "Shop" });
        AlertDialog dialog = latestAlert();
        assertEquals("Continue?", shadowOf(dialog).getTitle());
        // Shop, the third title, is on the neutral button, and its press sends index 2.
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        assertEquals(List.of("nativeHandleBtnPressed(2)"), heard());
    }

    @Test
    public void eachButtonDialogShowsJustTheButtonsItIsGiven()
    {
        StellaUIKitControls.showAlertDialog("Continue?", "Use a life", new String[] { "Yes", "No", "Shop" });
        // After a three-button dialog, a one-title dialog must show only that title on the
        // positive button and hide the other two.
        StellaUIKitControls.showAlertDialog("Saved", "Done", new String[] { "OK" });
        AlertDialog dialog = latestAlert();
        assertEquals("OK", dialog.getButton(BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
    }
}
