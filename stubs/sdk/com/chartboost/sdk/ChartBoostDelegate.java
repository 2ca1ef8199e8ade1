// Stand-in for the Chartboost SDK's delegate: the service asks it before it loads and shows an
// interstitial, and tells it what became of it.
package com.chartboost.sdk;

import android.view.View;

public interface ChartBoostDelegate
{
    boolean shouldRequestInterstitial();

    boolean shouldDisplayInterstitial(View interstitialView);

    void didFailToLoadInterstitial();

    void didDismissInterstitial(View interstitialView);

    void didCloseInterstitial(View interstitialView);

    void didClickInterstitial(View interstitialView);

    boolean shouldDisplayMoreApps(View moreAppsView);

    void didFailToLoadMoreApps();

    void didDismissMoreApps(View moreAppsView);

    void didCloseMoreApps(View moreAppsView);

    void didClickMoreApps(View moreAppsView);
}
