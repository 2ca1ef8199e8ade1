// Stand-in for the purchase answer of Amazon's in-app purchasing SDK v1.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
    public enum PurchaseRequestStatus { SUCCESSFUL, ALREADY_ENTITLED, FAILED, INVALID_SKU }

    private final String requestId;
    private final PurchaseRequestStatus status;

    public PurchaseResponse(String requestId, PurchaseRequestStatus status)
    {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() { return requestId; }

    public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }
}
