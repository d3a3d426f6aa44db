/*
 * Starts the call-screen helper through its static start method and then the lock service,
 * whatever broadcast action arrives.
 */
package com.dorsario.live.lockscreen.lockservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenCallRecieverServices.start(context);
        context.startService(new Intent(context, LiveLockServices.class));
    }
}
