// Stand-in for the Chartboost SDK and its ad service: a session installed with an app id and a
// signature gets a plain placeholder interstitial; one without them fails to load it.
package com.chartboost.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

public class ChartBoost
{
    private static ChartBoost shared;

    private Context context;
    public String appId;
    public String appSignature;
    public ChartBoostDelegate delegate;
    public boolean installed;

    public static ChartBoost getSharedChartBoost(Context context)
    {
        if (shared == null) shared = new ChartBoost();
        shared.context = context;
        return shared;
    }

    public void setAppId(String id) { appId = id; }

    public void setAppSignature(String signature) { appSignature = signature; }

    public void setDelegate(ChartBoostDelegate chartBoostDelegate) { delegate = chartBoostDelegate; }

    public void install() { installed = true; }

    public void showInterstitial()
    {
        if (!delegate.shouldRequestInterstitial()) return;
        if (!installed || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature))
        {
            delegate.didFailToLoadInterstitial();
            return;
        }
        // The real SDK loads its ad from Chartboost's servers, but here the ad is a local TextView
        // shown in a plain Dialog.
        TextView interstitial = new TextView(context);
        interstitial.setText("Interstitial");
        interstitial.setTextColor(Color.WHITE);
        interstitial.setBackgroundColor(Color.rgb(0, 90, 160));
        if (!delegate.shouldDisplayInterstitial(interstitial)) return;
        Dialog dialog = new Dialog(context);
        dialog.setContentView(interstitial);
        dialog.show();
    }
}
