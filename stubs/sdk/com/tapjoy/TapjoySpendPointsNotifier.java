// Stand-in for the Tapjoy SDK's notifier of the answer to spending points.
package com.tapjoy;

public interface TapjoySpendPointsNotifier
{
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
