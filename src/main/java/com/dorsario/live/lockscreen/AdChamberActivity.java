/*
 * Base activity that sets up several ad SDKs and rotates which of them shows a full-screen ad. A
 * subclass supplies the host activity through getmyactivity and calls inIt to create and preload
 * the ad objects. shouldShowAd counts calls and, once it has been called more than six times,
 * calls permanentShowAd. That method runs the rotation in showAdInTurn and resets the counter only
 * when an ad was actually shown. Appnext ads are created and used only on Lollipop and above.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appbrain.AppBrain;
import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

public abstract class AdChamberActivity extends Activity {

    /**
     * Position in the ad rotation; showAdInTurn increments it and yesInit resets it to zero.
     */
    private int indexCounter = 0;
    private FullScreenVideo fullScreen_rewarded_ad;
    private Interstitial adinterstitial_Ad;
    private StartAppAd addStartApp;

    /**
     * Number of shouldShowAd calls since the last ad that was actually shown.
     */
    private int rememberIndex = 0;

    /**
     * Returns true only if the StartApp ad exists and showAd reports success. It then loads the
     * next ad so a later turn has one ready.
     */
    private boolean startAppAd() {
        if (addStartApp != null && addStartApp.showAd()) {
            addStartApp.loadAd();
            return true;
        }
        return false;
    }



    private boolean appBrainAd() {
        // Returns false when the subclass supplies no activity. Otherwise it returns whether
        // AppBrain showed an interstitial.
        return getmyactivity() != null && AppBrain.getAds().showInterstitial(getmyactivity());
    }

    public void yesInit() {
        AppBrain.init(this);
        indexCounter = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // StartApp is initialised before super.onCreate and AppBrain after it. Appnext is
        // initialised only on Lollipop and above, which matches the version checks in inIt,
        // rewardAppNext and interstitialAppNext.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        super.onCreate(savedInstanceState);
        AppBrain.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Appnext.init(this);
        }
    }


    /**
     * getmyactivity must already return the activity when this runs. The StartApp ad is always
     * created. The Appnext video and interstitial are created only on Lollipop and above, and both
     * use the id_app_next string. Each ad is preloaded here.
     */
    protected void inIt() {
        addStartApp = new StartAppAd(getmyactivity());
        addStartApp.loadAd();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fullScreen_rewarded_ad = new FullScreenVideo(getmyactivity(), getResources().getString(R.string.id_app_next));
            fullScreen_rewarded_ad.loadAd();
            adinterstitial_Ad = new Interstitial(getmyactivity(), getResources().getString(R.string.id_app_next));
            adinterstitial_Ad.loadAd();
        }
    }

    private boolean showAdInTurn() {
        indexCounter++;
        // Cycle length is 5 on Lollipop and above and 2 below it.
        int adTurns = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 5 : 2;
        // With a cycle of 5, counters 5 and 10 try only AppBrain. Counter 1 tries StartApp first,
        // and counter 3 tries the rewarded video first. Any remainder that fails, and remainders 2
        // and 4, go on to the Appnext interstitial and then AppBrain. With a cycle of 2, remainder
        // 3 never occurs.
        if (indexCounter % adTurns == 0) {
            return appBrainAd();
        }
        if (indexCounter % adTurns == 1 && startAppAd()) {
            Log.e("showAdsData", " startAppShow  ");
            return true;
        }
        if (indexCounter % adTurns == 3 && rewardAppNext()) {
            Log.e("showAdsData", " showAppNextReward  ");
            return true;
        }
        if (interstitialAppNext()) {
            Log.e("showAdsData", " showAppNextInterstitial  ");
            return true;
        }
        return appBrainAd();
    }

    /**
     * The counter is reset only after a shown ad. After a failure it stays above six, so the next
     * shouldShowAd call tries again.
     */
    public void permanentShowAd() {
        if (showAdInTurn()) {
            rememberIndex = 0;
        }
    }

    public void shouldShowAd() {
        rememberIndex++;
        // Calls 1 to 6 do nothing; call 7 is the first to run the rotation.
        if (rememberIndex > 6) {
            permanentShowAd();
        }
    }

    /**
     * Shows the video if it is loaded. Otherwise it starts a load for a later turn and returns
     * false, so showAdInTurn falls through to the next network.
     */
    private boolean rewardAppNext() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        if (fullScreen_rewarded_ad != null && fullScreen_rewarded_ad.isAdLoaded()) {
            fullScreen_rewarded_ad.showAd();
            return true;
        }
        if (fullScreen_rewarded_ad != null) {
            fullScreen_rewarded_ad.loadAd();
        }

        return false;
    }

    public void onRateApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Exceptions are swallowed, such as no app handling the market scheme.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void onShareApp() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Try This " + getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "Hey Check out this awesome  " + getString(R.string.app_name)
                    + " app \nNow available on Google play store," +
                    "You can also download it from " + "\"https://play.google.com/store/apps/details?id=" + getPackageName() + "\"");
            startActivityForResult(Intent.createChooser(intent, "Share via"), 200);
        } catch (Exception e) {
        }
    }

    /**
     * Supplies the activity that hosts the ads; if it returns null, AppBrain ads are skipped.
     */
    abstract Activity getmyactivity();

    /**
     * Works the same way as rewardAppNext, but for the Appnext interstitial.
     */
    private boolean interstitialAppNext() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        if (adinterstitial_Ad != null && adinterstitial_Ad.isAdLoaded()) {
            adinterstitial_Ad.showAd();
            return true;
        }
        if (adinterstitial_Ad != null) {
            adinterstitial_Ad.loadAd();
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
