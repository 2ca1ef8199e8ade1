// Stand-in for the Tapjoy SDK and its server: a connection needs an app id and a secret key; the
// user's points balance is kept in memory under the stand-in's own currency name, and the offer
// wall is a plain placeholder dialog.
package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class TapjoyConnect
{
    private static final String TAG = "TapjoyConnect";
    private static final String CURRENCY_NAME = "Tap Points";

    private static TapjoyConnect instance;
    private static int balance;
    private final Context context;

    private TapjoyConnect(Context context) { this.context = context; }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey)
    {
        TapjoyLog.i(TAG, "connect: " + appId);
        instance = TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey) ? null : new TapjoyConnect(context);
    }

    public static TapjoyConnect getTapjoyConnectInstance() { return instance; }

    public void getTapPoints(TapjoyNotifier notifier)
    {
        TapjoyLog.i(TAG, "balance: " + balance);
        // The notifier is called at once on the caller's thread here, while the Tapjoy SDK answers
        // after a server round trip, off the caller's thread.
        notifier.getUpdatePoints(CURRENCY_NAME, balance);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
    {
        TapjoyLog.i(TAG, "spend: " + amount);
        if (amount > balance)
        {
            notifier.getSpendPointsResponseFailed("Balance too low: " + balance + " " + CURRENCY_NAME);
            return;
        }
        balance -= amount;
        notifier.getSpendPointsResponse(CURRENCY_NAME, balance);
    }

    public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier)
    {
        TapjoyLog.i(TAG, "award: " + amount);
        balance += amount;
        notifier.getAwardPointsResponse(CURRENCY_NAME, balance);
    }

    public void showOffers()
    {
        TapjoyLog.i(TAG, "offer wall");
        new AlertDialog.Builder(context).setTitle("Offer wall").setMessage("No offers yet").setPositiveButton("Close", null).show();
    }
}
