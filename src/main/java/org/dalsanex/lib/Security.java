/*
 * Checks purchase data arriving in PURCHASE_STATE_CHANGED broadcasts. generateNonce issues random
 * nonces for BillingService's requests and records them. verifyPurchase checks the signature with
 * the key from setPublicKey, consumes the nonce the data carries, and turns its orders into
 * VerifiedPurchase objects. Both methods are synchronized on the class because they share
 * _knownNonces.
 */
package org.dalsanex.lib;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

//**************************************************************************

// Checks Google Play's signed purchase data: its SHA1withRSA signature against the app's public key,
// and its nonce against those that BillingService issued.
public class Security
{
	private static final String _TAG = "Security";
    
    /**
     * A SecureRandom keeps issued nonces unpredictable.
     */
    private static final SecureRandom _random = new SecureRandom();
    /**
     * Holds nonces that have been issued and not yet consumed by verifyPurchase.
     */
    private static final HashSet<Long> _knownNonces = new HashSet<Long>();
    private static String _publicKey;
    
    // An order of verified purchase data
    public static class VerifiedPurchase
    {
        public Consts.PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;
        public long nonce;  // the nonce of the request that the data answers
    }
    
    // the app's base64 encoded RSA public key
    public static void setPublicKey(String publicKey) { _publicKey = publicKey; }
    
    public static synchronized long generateNonce()
    {
        long nonce = _random.nextLong();
        _knownNonces.add(nonce);
        return nonce;
    }
    
    // Returns the orders of signedData, or null when the signature does not verify or the nonce is
    // not one that was issued (each nonce is accepted once).
    public static synchronized ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature)
    {
        try
        {
            // The signature is checked before any JSON is parsed, so data that fails it never
            // touches the nonce set.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(_publicKey, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the string as received.
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
            {
                Log.w(_TAG, "signature does not match the data");
                return null;
            }
            
            JSONObject data = new JSONObject(signedData);
            // A missing nonce reads as 0, which passes only if generateNonce has returned 0.
            long nonce = data.optLong("nonce");
            // remove consumes the nonce, so replaying the same signed data fails the second time.
            if (!_knownNonces.remove(nonce))
            {
                Log.w(_TAG, "unknown nonce: " + nonce);
                return null;
            }
            
            ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
            JSONArray orders = data.optJSONArray("orders");
            // Without an orders array the result is an empty, non-null list; the nonce is still
            // consumed.
            for (int i = 0; orders != null && i < orders.length(); i++)
            {
                JSONObject order = orders.getJSONObject(i);
                VerifiedPurchase purchase = new VerifiedPurchase();
                // 0, 1 and 2 map to PURCHASED, CANCELED and REFUNDED. Any other value throws, and
                // the whole data is rejected after its nonce has already been consumed.
                purchase.purchaseState = Consts.PurchaseState.valueOf(order.getInt("purchaseState"));
                purchase.notificationId = order.optString("notificationId", null);
                // productId and purchaseTime are required: a missing one throws JSONException, and
                // every order in the data is lost. Missing optional fields become null, or an
                // empty orderId.
                purchase.productId = order.getString("productId");
                purchase.orderId = order.optString("orderId", "");
                purchase.purchaseTime = order.getLong("purchaseTime");
                purchase.developerPayload = order.optString("developerPayload", null);
                // Every order carries the nonce of the data it came in; BillingService matches it
                // against restore nonces.
                purchase.nonce = nonce;
                purchases.add(purchase);
            }
            return purchases;
        }
        catch (Exception e)  // no or a bad key, a bad signature or bad JSON
        {
            Log.e(_TAG, "purchase data not verified", e);
            return null;
        }
    }
}

//**************************************************************************
