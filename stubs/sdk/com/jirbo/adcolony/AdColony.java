// Stand-in for the AdColony SDK's set-up: it keeps the app id and the zones that were configured.
package com.jirbo.adcolony;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class AdColony
{
    public static Activity activity;
    public static String appId;
    public static final Set<String> zoneIds = new HashSet<>();

    // appIdAndZoneIds: the app id, then its zone ids
    public static void configure(Activity hostActivity, String clientOptions, String... appIdAndZoneIds)
    {
        activity = hostActivity;
        appId = appIdAndZoneIds[0];
        zoneIds.clear();
        for (int i = 1; i < appIdAndZoneIds.length; i++)
        {
            if (!TextUtils.isEmpty(appIdAndZoneIds[i])) zoneIds.add(appIdAndZoneIds[i]);
        }
    }
}
