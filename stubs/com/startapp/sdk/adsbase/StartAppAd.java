// Stand-in for the StartApp SDK, which no registry serves: loadAd() makes one ad ready, showAd() uses it up
// and writes a log line instead of showing anything.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    private boolean loaded = false;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean showAd() {
        if (!loaded)
            return false;
        loaded = false;
        Log.i("AdStub", "StartApp ad shown");
        return true;
    }
}
