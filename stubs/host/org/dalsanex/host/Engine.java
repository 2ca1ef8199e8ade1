// Stand-in for the game's native engine: Robolectric shadows of each class with native methods,
// whose implementations record every call the library makes to the engine, one readable line each,
// and print it.
package org.dalsanex.host;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.dalsanex.lib.AmazonIAPObserver;
import org.dalsanex.lib.PlasmaControls;
import org.dalsanex.lib.StellaGoogleIAB;
import org.dalsanex.lib.StellaNativeActivity;
import org.dalsanex.lib.StellaTapjoyConnect;
import org.dalsanex.lib.StellaUIKitControls;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadow method replaces a native engine call with a record and runs no engine code. hear
 * joins the method name and arguments into one line, such as nativeHandleBtnPressed(2), and
 * expands array arguments with Arrays.toString. It adds "off the UI thread" when the caller is not
 * on the main looper, then prints the line and appends it to heard.
 */
public class Engine
{
    public static final List<String> heard = new ArrayList<>();

    static void hear(String method, Object... args)
    {
        String line = Arrays.stream(args)
            .map(arg -> arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg))
            .collect(Collectors.joining(", ", method + "(", ")"));
        if (Looper.myLooper() != Looper.getMainLooper()) line += " off the UI thread";
        System.out.println("engine heard: " + line);
        heard.add(line);
    }

    @Implements(StellaNativeActivity.class)
    public static class ShadowStellaNativeActivity extends ShadowNativeActivity
    {
        @Implementation protected static void nativeSetJVMUIThread() { hear("nativeSetJVMUIThread"); }
        @Implementation protected static void nativeHandleAlertMessageOKPressed() { hear("nativeHandleAlertMessageOKPressed"); }
        @Implementation protected static void nativeHandleAlertQuitOKPressed() { hear("nativeHandleAlertQuitOKPressed"); }
    }

    @Implements(StellaUIKitControls.class)
    public static class ShadowStellaUIKitControls
    {
        @Implementation protected static void nativeHandleBtnPressed(int btnIndex) { hear("nativeHandleBtnPressed", btnIndex); }
    }

    @Implements(StellaGoogleIAB.class)
    public static class ShadowStellaGoogleIAB
    {
        @Implementation protected static void nativeHandleCheckBillingSupportedGoogleIAB(boolean supported) { hear("nativeHandleCheckBillingSupportedGoogleIAB", supported); }
        @Implementation protected static void nativeHandleOnPurchaseStateChangeGoogleIAB(String purchaseState, String itemID, String orderID, String developerPayload) { hear("nativeHandleOnPurchaseStateChangeGoogleIAB", purchaseState, itemID, orderID, developerPayload); }
        @Implementation protected static void nativeHandleOnRestorePurchaseStateChangeGoogleIAB(String purchaseState, String itemID, String orderID, String developerPayload) { hear("nativeHandleOnRestorePurchaseStateChangeGoogleIAB", purchaseState, itemID, orderID, developerPayload); }
        @Implementation protected static void nativeHandleOnPurchaseFailedGoogleIAB(String developerPayload) { hear("nativeHandleOnPurchaseFailedGoogleIAB", developerPayload); }
        @Implementation protected static void nativeHandleOnRestoreTransactionsResponseGoogleIAB(int responseCode) { hear("nativeHandleOnRestoreTransactionsResponseGoogleIAB", responseCode); }
    }

    @Implements(AmazonIAPObserver.class)
    public static class ShadowAmazonIAPObserver
    {
        @Implementation protected static void nativeHandleItemDataResponse(String requestId, int numUnavail, String[] unavailSKUs, int numProducts, String[] productKeys, String[] productTitles, String[] productDescriptions) { hear("nativeHandleItemDataResponse", requestId, numUnavail, unavailSKUs, numProducts, productKeys, productTitles, productDescriptions); }
        @Implementation protected static void nativeHandlePurchaseResponse(String requestId, int purchaseStatus) { hear("nativeHandlePurchaseResponse", requestId, purchaseStatus); }
    }

    @Implements(PlasmaControls.class)
    public static class ShadowPlasmaControls
    {
        @Implementation protected static void nativeHandleItemInformationListReceivedPLASMA(int transactionID, int statusCode, String[] productIdentifiers, String[] productTitles, String[] productDescriptions, int numItems) { hear("nativeHandleItemInformationListReceivedPLASMA", transactionID, statusCode, productIdentifiers, productTitles, productDescriptions, numItems); }
        @Implementation protected static void nativeHandlePurchaseItemFinishedPLASMA(int transactionID, int statusCode) { hear("nativeHandlePurchaseItemFinishedPLASMA", transactionID, statusCode); }
    }

    @Implements(StellaTapjoyConnect.class)
    public static class ShadowStellaTapjoyConnect
    {
        @Implementation protected static void nativeHandleGetUpdatedPoints(String currencyName, int pointTotal) { hear("nativeHandleGetUpdatedPoints", currencyName, pointTotal); }
        @Implementation protected static void nativeHandleGetUpdatedPointsFailed(String error) { hear("nativeHandleGetUpdatedPointsFailed", error); }
        @Implementation protected static void nativeHandleGetSpendPointsResponse(String currencyName, int pointTotal) { hear("nativeHandleGetSpendPointsResponse", currencyName, pointTotal); }
        @Implementation protected static void nativeHandleGetSpendPointsResponseFailed(String error) { hear("nativeHandleGetSpendPointsResponseFailed", error); }
        @Implementation protected static void nativeHandleGetAwardPointsResponse(String currencyName, int pointTotal) { hear("nativeHandleGetAwardPointsResponse", currencyName, pointTotal); }
        @Implementation protected static void nativeHandleGetAwardPointsResponseFailed(String error) { hear("nativeHandleGetAwardPointsResponseFailed", error); }
    }
}
