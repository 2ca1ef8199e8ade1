// Stand-in for the listener of Samsung's in-app purchase SDK (Plasma): the store's answers arrive
// through it, on the main looper.
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface PlasmaListener
{
    void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> itemInformationList);

    void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket purchaseTicket);

    void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation purchasedItemInformation);

    void onPurchasedItemInformationListReceived(int transactionId, int statusCode, ArrayList<PurchasedItemInformation> purchasedItemInformationList);
}
