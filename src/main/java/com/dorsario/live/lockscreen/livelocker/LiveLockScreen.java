/*
 * Declares the methods a live lock screen must implement: start with an Intent, stop with a flag,
 * screen on and off, hide, show, and accept a PendingIntent.
 */
package com.dorsario.live.lockscreen.livelocker;

import android.app.PendingIntent;
import android.content.Intent;

public interface LiveLockScreen {

    public void onLiveLockStart(Intent intent);

    public void onLiveLockStop(boolean isCallOnUnlock);

    public void onLiveLockScreenOn();

    public void onLiveLockScreenOff();

    public void LiveLockhide();

    public void show();

    public void setPendingIntent(PendingIntent pendingIntent);

}
