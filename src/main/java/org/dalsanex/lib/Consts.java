/*
 * Holds the action names, extra names and Bundle keys that BillingService and Security use with
 * Google Play's billing version 2. The two enums turn the integer codes from that API into names
 * by position, so the order of their constants carries meaning.
 */
package org.dalsanex.lib;

//**************************************************************************

// The names and values of Google Play's in-app billing API version 2.
public class Consts
{
    // The response codes, in the order of their values.
    public enum ResponseCode
    {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;
        
        /**
         * Overloads the built-in valueOf(String), which still looks up by name. For example, 1
         * gives RESULT_USER_CANCELED, while -1 (the default used for a missing extra) or 7 falls
         * back to RESULT_ERROR.
         */
        public static ResponseCode valueOf(int index)
        {
            ResponseCode[] values = values();
            return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
        }
    }
    
    // The states of an order in the signed purchase data, in the order of their values.
    public enum PurchaseState
    {
        PURCHASED, CANCELED, REFUNDED;
        
        /**
         * There is no range check: 3 or -1 throws ArrayIndexOutOfBoundsException, which in
         * Security.verifyPurchase rejects the whole data.
         */
        public static PurchaseState valueOf(int index) { return values()[index]; }
    }
    
    /**
     * runRequest pairs this action with setPackage(MARKET_PACKAGE), so the bind intent resolves
     * only inside that package.
     */
    public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";
    
    // Google Play's broadcasts and their extras
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
    /**
     * handleCommand reads the request id extra as a long and the response code extra as an int.
     */
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";
    
    // keys of the request Bundle
    public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
    public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
    public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String BILLING_REQUEST_NONCE = "NONCE";
    public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    
    // keys of the response Bundle
    public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
}

//**************************************************************************
