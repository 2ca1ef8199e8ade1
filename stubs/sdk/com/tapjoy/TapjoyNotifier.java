// Stand-in for the Tapjoy SDK's notifier of the answer to the points balance.
package com.tapjoy;

public interface TapjoyNotifier
{
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
