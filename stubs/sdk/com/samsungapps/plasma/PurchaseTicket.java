// Stand-in for the ticket of a started purchase in Samsung's in-app purchase SDK (Plasma).
package com.samsungapps.plasma;

public class PurchaseTicket
{
    private final String purchaseId;

    public PurchaseTicket(String purchaseId) { this.purchaseId = purchaseId; }

    public String getPurchaseId() { return purchaseId; }
}
