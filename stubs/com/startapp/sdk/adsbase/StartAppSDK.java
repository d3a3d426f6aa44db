// Stand-in for the StartApp SDK, which no registry serves: no network, no UI.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
