// Stand-in for the AppBrain SDK, which no registry serves: no network, no UI; an interstitial shown is a log line.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppBrain {

    private static boolean initialized = false;
    private static final AdService ads = new AdService();

    public static void init(Context context) {
        initialized = true;
    }

    public static AdService getAds() {
        return ads;
    }

    public static class AdService {

        public boolean showInterstitial(Activity activity) {
            if (!initialized)
                return false;
            Log.i("AdStub", "AppBrain interstitial shown");
            return true;
        }
    }
}
