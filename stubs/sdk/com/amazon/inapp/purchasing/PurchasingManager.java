// Stand-in for Amazon's store behind the in-app purchasing SDK v1: it answers in memory from a
// catalogue that the host fills as the store's console would, later on the main looper as the SDK
// does. A purchase is unpaid unless a test's own call made the next one paid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager
{
    private static final Map<String, Item> catalogue = new HashMap<>();
    private static final Set<String> owned = new HashSet<>();
    private static BasePurchasingObserver observer;
    private static int lastRequestId;
    private static boolean nextPurchasePaid;

    public static void addItem(Item item) { catalogue.put(item.getSku(), item); }

    public static void makeNextPurchasePaid() { nextPurchasePaid = true; }

    public static void registerObserver(BasePurchasingObserver purchasingObserver)
    {
        observer = purchasingObserver;
        answer(() -> purchasingObserver.onSdkAvailable(true));
    }

    public static String initiateItemDataRequest(Set<String> skus)
    {
        String requestId = String.valueOf(++lastRequestId);
        Map<String, Item> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus)
        {
            if (catalogue.containsKey(sku)) found.put(sku, catalogue.get(sku));
            else unavailable.add(sku);
        }
        ItemDataResponse response = new ItemDataResponse(requestId, unavailable.isEmpty()
            ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
            : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, unavailable, found);
        answer(() -> observer.onItemDataResponse(response));
        return requestId;
    }

    /**
     * The result is decided at once with no purchase screen; the SDK shows Amazon's purchase
     * dialog before it answers.
     */
    public static String initiatePurchaseRequest(String sku)
    {
        String requestId = String.valueOf(++lastRequestId);
        PurchaseResponse.PurchaseRequestStatus status;
        if (!catalogue.containsKey(sku)) status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
        else if (owned.contains(sku)) status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
        else if (nextPurchasePaid && owned.add(sku)) status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
        else status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        nextPurchasePaid = false;
        PurchaseResponse response = new PurchaseResponse(requestId, status);
        answer(() -> observer.onPurchaseResponse(response));
        return requestId;
    }

    private static void answer(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
