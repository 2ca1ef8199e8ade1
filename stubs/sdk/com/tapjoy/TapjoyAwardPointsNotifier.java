// Stand-in for the Tapjoy SDK's notifier of the answer to awarding points.
package com.tapjoy;

public interface TapjoyAwardPointsNotifier
{
    void getAwardPointsResponse(String currencyName, int pointTotal);

    void getAwardPointsResponseFailed(String error);
}
