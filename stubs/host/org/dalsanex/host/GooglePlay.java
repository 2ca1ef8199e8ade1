// Stand-in for Google Play's in-app billing service (API version 2) on the device. It answers in
// memory, signs purchase data with its own RSA key pair, and sends Google Play's broadcasts back to
// the app. A purchase is unpaid unless a test's own call made the next one paid.
package org.dalsanex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IMarketBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalsanex.lib.Consts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlay extends IMarketBillingService.Stub
{
    private static final KeyPair keys = newKeyPair(); // the developer console's key pair for the app

    private final Context context;
    private final List<JSONObject> purchases = new ArrayList<>();
    private final Map<String, JSONObject> notified = new HashMap<>();
    private long lastRequestId;
    private boolean nextPurchasePaid;

    private GooglePlay(Context context) { this.context = context; }

    // Makes this stand-in the service that the billing bind intent reaches, as Google Play on the device.
    public static GooglePlay install(Application application)
    {
        GooglePlay googlePlay = new GooglePlay(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
            new ComponentName(Consts.MARKET_PACKAGE, "MarketBillingService"), googlePlay);
        return googlePlay;
    }

    public static String publicKey() { return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP); }

    public void makeNextPurchasePaid() { nextPurchasePaid = true; }

    @Override
    public Bundle sendBillingRequest(Bundle request)
    {
        String method = request.getString(Consts.BILLING_REQUEST_METHOD);
        String packageName = request.getString(Consts.BILLING_REQUEST_PACKAGE_NAME);
        long requestId = ++lastRequestId;
        Bundle response = new Bundle();
        response.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, Consts.ResponseCode.RESULT_OK.ordinal());
        response.putLong(Consts.BILLING_RESPONSE_REQUEST_ID, requestId);
        try
        {
            if ("REQUEST_PURCHASE".equals(method))
            {
                response.putParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT, PendingIntent.getActivity(context, 0,
                    new Intent("com.android.vending.billing.BUY").setPackage(Consts.MARKET_PACKAGE), PendingIntent.FLAG_IMMUTABLE));
                // The stub answers at once, before the app ever launches the returned intent;
                // Google Play sends the response code and the purchase notification only after the
                // user completes its checkout screen.
                boolean paid = nextPurchasePaid;
                nextPurchasePaid = false;
                answer(packageName, requestId, paid ? Consts.ResponseCode.RESULT_OK : Consts.ResponseCode.RESULT_USER_CANCELED);
                if (paid)
                {
                    JSONObject order = new JSONObject().put("orderId", "order-" + requestId).put("packageName", packageName)
                        .put("productId", request.getString(Consts.BILLING_REQUEST_ITEM_ID)).put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Consts.PurchaseState.PURCHASED.ordinal())
                        .put("developerPayload", request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
                    purchases.add(order);
                    notified.put("notify-" + requestId, order);
                    broadcast(packageName, new Intent(Consts.ACTION_NOTIFY).putExtra(Consts.NOTIFICATION_ID, "notify-" + requestId));
                }
            }
            else if ("GET_PURCHASE_INFORMATION".equals(method))
            {
                JSONArray orders = new JSONArray();
                for (String notifyId : request.getStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS))
                {
                    orders.put(new JSONObject(notified.get(notifyId).toString()).put("notificationId", notifyId));
                }
                sendPurchaseState(packageName, request.getLong(Consts.BILLING_REQUEST_NONCE), orders);
                answer(packageName, requestId, Consts.ResponseCode.RESULT_OK);
            }
            else if ("RESTORE_TRANSACTIONS".equals(method))
            {
                answer(packageName, requestId, Consts.ResponseCode.RESULT_OK);
                sendPurchaseState(packageName, request.getLong(Consts.BILLING_REQUEST_NONCE), new JSONArray(purchases));
            }
            else if ("CONFIRM_NOTIFICATIONS".equals(method))
            {
                for (String notifyId : request.getStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS)) notified.remove(notifyId);
                answer(packageName, requestId, Consts.ResponseCode.RESULT_OK);
            }
            return response;
        }
        catch (JSONException | GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void sendPurchaseState(String packageName, long nonce, JSONArray orders) throws JSONException, GeneralSecurityException
    {
        String signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(signedData.getBytes());
        broadcast(packageName, new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).putExtra(Consts.INAPP_SIGNED_DATA, signedData)
            .putExtra(Consts.INAPP_SIGNATURE, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
    }

    private void answer(String packageName, long requestId, Consts.ResponseCode responseCode)
    {
        broadcast(packageName, new Intent(Consts.ACTION_RESPONSE_CODE).putExtra(Consts.INAPP_REQUEST_ID, requestId)
            .putExtra(Consts.INAPP_RESPONSE_CODE, responseCode.ordinal()));
    }

    private void broadcast(String packageName, Intent intent)
    {
        context.sendBroadcast(intent.setPackage(packageName));
    }

    private static KeyPair newKeyPair()
    {
        try
        {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
