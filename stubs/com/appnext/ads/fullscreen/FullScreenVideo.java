// Stand-in for the Appnext SDK, which no registry serves: see com.appnext.base.AppnextAd.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.base.AppnextAd;

public class FullScreenVideo extends AppnextAd {

    public FullScreenVideo(Context context, String placementId) {
        super(context, placementId, "full screen video");
    }
}
