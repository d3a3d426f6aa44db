// Stand-in for the Appnext SDK's ads, which no registry serves: loadAd() makes one ad ready, showAd() uses it up
// and writes a log line instead of showing anything.
package com.appnext.base;

import android.content.Context;
import android.util.Log;

public abstract class AppnextAd {

    private final String kind;
    private boolean loaded = false;

    protected AppnextAd(Context context, String placementId, String kind) {
        this.kind = kind;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded)
            return;
        loaded = false;
        Log.i("AdStub", "Appnext " + kind + " shown");
    }
}
