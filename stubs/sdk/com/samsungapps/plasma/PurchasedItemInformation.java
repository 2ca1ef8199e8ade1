// Stand-in for a finished purchase in Samsung's in-app purchase SDK (Plasma).
package com.samsungapps.plasma;

public class PurchasedItemInformation
{
    private final String paymentId;

    public PurchasedItemInformation(String paymentId) { this.paymentId = paymentId; }

    public String getPaymentId() { return paymentId; }
}
