/*
 * Prepares each Robolectric test of the library on a GameActivity built through its lifecycle.
 * Subclasses get helpers that drain the main looper before reading what the engine heard or which
 * dialog is up, because answers and dialogs arrive as tasks posted there. fromEngineThread lets a
 * test call in from another thread, as the engine does.
 */
package org.dalsanex.tests;

import android.app.AlertDialog;
import android.app.Dialog;

import java.util.List;

import org.dalsanex.host.Engine;
import org.dalsanex.host.GameActivity;
import org.dalsanex.lib.PlasmaControls;
import org.dalsanex.lib.StellaAdcolony;
import org.dalsanex.lib.StellaAmazonIAP;
import org.dalsanex.lib.StellaChartboost;
import org.dalsanex.lib.StellaGoogleIAB;
import org.dalsanex.lib.StellaTapjoyConnect;
import org.dalsanex.lib.StellaUIKitControls;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

// Starts the game with fresh library singletons (they outlive a test) and an empty engine record.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    protected GameActivity game;

    @Before
    public void startGame()
    {
        // Each field is nulled before the activity is built, so any singleton its lifecycle asks
        // for is made anew rather than left over from an earlier test.
        ReflectionHelpers.setStaticField(StellaUIKitControls.class, "_sharedUIKitControls", null);
        ReflectionHelpers.setStaticField(StellaGoogleIAB.class, "_sharedGoogleIAB", null);
        ReflectionHelpers.setStaticField(StellaAmazonIAP.class, "_sharedStellaAmazonIAP", null);
        ReflectionHelpers.setStaticField(PlasmaControls.class, "_sharedPlasmaControls", null);
        ReflectionHelpers.setStaticField(StellaTapjoyConnect.class, "_sharedTapjoyConnect", null);
        ReflectionHelpers.setStaticField(StellaChartboost.class, "_sharedChartboost", null);
        ReflectionHelpers.setStaticField(StellaAdcolony.class, "_sharedAdcolony", null);
        Engine.heard.clear();
        // setup() runs create, start, resume and visible, so whatever the activity does on
        // creation is done before a test body starts.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    // what the engine heard once the UI thread has run what was posted
    protected static List<String> heard()
    {
        ShadowLooper.idleMainLooper();
        return Engine.heard;
    }

    // calls as the engine does, from its own thread
    protected static void fromEngineThread(Runnable call) throws InterruptedException
    {
        Thread engineThread = new Thread(call);
        engineThread.start();
        // join only waits for the call itself to return; anything the call posted to the UI thread
        // still runs only when a helper drains the looper.
        engineThread.join();
    }

    protected static Dialog shownDialog()
    {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static AlertDialog latestAlert()
    {
        ShadowLooper.idleMainLooper();
        // Unlike shownDialog, this returns the latest dialog even if it was dismissed, and the
        // cast throws ClassCastException if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
