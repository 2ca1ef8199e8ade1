// Stand-in for an AdColony video ad: a configured zone shows a plain placeholder video ad; any
// other zone shows nothing. The listener is not called by this stand-in.
package com.jirbo.adcolony;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

public class AdColonyVideoAd
{
    private final String zoneId;

    public AdColonyVideoAd(String zoneId) { this.zoneId = zoneId; }

    public void show(Object listener)
    {
        if (!AdColony.zoneIds.contains(zoneId)) return;
        TextView video = new TextView(AdColony.activity);
        video.setText("Video ad");
        video.setTextColor(Color.WHITE);
        video.setBackgroundColor(Color.rgb(160, 40, 40));
        Dialog dialog = new Dialog(AdColony.activity);
        dialog.setContentView(video);
        dialog.show();
    }
}
