// Stand-in for the Appnext SDK, which no registry serves: see com.appnext.base.AppnextAd.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.base.AppnextAd;

public class Interstitial extends AppnextAd {

    public Interstitial(Context context, String placementId) {
        super(context, placementId, "interstitial");
    }
}
