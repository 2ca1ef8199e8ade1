// Stand-in for the observer base class of Amazon's in-app purchasing SDK v1: the store's answers
// arrive through these methods, on the main looper.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver
{
    public BasePurchasingObserver(Context context) {}

    public void onSdkAvailable(boolean isSandboxMode) {}

    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {}

    public void onItemDataResponse(ItemDataResponse itemDataResponse) {}

    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {}
}
