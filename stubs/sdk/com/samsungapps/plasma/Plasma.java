// Stand-in for Samsung's store behind its in-app purchase SDK (Plasma): it answers in memory from
// item groups that the host fills as the store's seller console would, later on the main looper as
// the SDK does. A purchase is unpaid unless a test's own call made the next one paid.
package com.samsungapps.plasma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plasma
{
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FAILED = 1;

    private static final Map<String, List<ItemInformation>> itemGroups = new HashMap<>();
    private static boolean nextPurchasePaid;
    private static int lastPurchaseId;

    public final String itemGroupId;
    public PlasmaListener listener;
    public int developerFlag;

    public static void addItem(String itemGroupId, ItemInformation item)
    {
        itemGroups.computeIfAbsent(itemGroupId, id -> new ArrayList<>()).add(item);
    }

    public static void makeNextPurchasePaid() { nextPurchasePaid = true; }

    public Plasma(String itemGroupId, Activity activity) { this.itemGroupId = itemGroupId; }

    public void setPlasmaListener(PlasmaListener plasmaListener) { listener = plasmaListener; }

    public void setDeveloperFlag(int flag) { developerFlag = flag; }

    // Answers with the group's items from start to end, counted from 1.
    public void requestItemInformationList(int transactionId, int start, int end)
    {
        List<ItemInformation> items = itemGroups.get(itemGroupId);
        ArrayList<ItemInformation> answer = new ArrayList<>();
        if (items != null)
        {
            answer.addAll(items.subList(Math.min(start - 1, items.size()), Math.min(end, items.size())));
        }
        int status = items == null ? STATUS_FAILED : STATUS_SUCCESS;
        answer(() -> listener.onItemInformationListReceived(transactionId, status, answer));
    }

    // Without an item id, the buyer picks none.
    public void requestPurchaseItem(int transactionId)
    {
        requestPurchaseItem(transactionId, null);
    }

    public void requestPurchaseItem(int transactionId, String itemId)
    {
        boolean paid = nextPurchasePaid && itemGroups.getOrDefault(itemGroupId, List.of()).stream()
            .anyMatch(item -> item.getItemId().equals(itemId));
        nextPurchasePaid = false;
        String purchaseId = String.valueOf(++lastPurchaseId);
        answer(() -> {
            listener.onPurchaseItemInitialized(transactionId, STATUS_SUCCESS, new PurchaseTicket(purchaseId));
            listener.onPurchaseItemFinished(transactionId, paid ? STATUS_SUCCESS : STATUS_FAILED,
                paid ? new PurchasedItemInformation("payment-" + purchaseId) : null);
        });
    }

    private static void answer(Runnable callback)
    {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
