/*
 * Keeps a lock-screen object inside an unbound, sticky service and forwards four custom broadcast
 * actions to it. onCreate builds the lock screen with a callback whose onUnlock stops the service,
 * then registers the receiver. Each start command hands its intent to the lock screen. onDestroy
 * stops the lock screen, clears it and unregisters the receiver. The static isStarted flag gates
 * show and hide and is cleared on destroy.
 */
package com.dorsario.live.lockscreen.lockservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dorsario.live.lockscreen.livelocker.LiveLockScreen;
import com.dorsario.live.lockscreen.livelocker.LiveLockScreenImpl;

public class LiveLockServices extends Service {


    /**
     * Callback handed to the lock screen so it can end the service and get a context.
     */
    public interface ILockerService {

        void onUnlock();

        Context getContext();

    }

    private final ILockerService mLockerService=new ILockerService() {
        @Override
        public void onUnlock() {
            // stopSelf leads to onDestroy, which runs all the cleanup below.
            LiveLockServices.this.stopSelf();
        }

        @Override
        public Context getContext() {
            return LiveLockServices.this.getApplicationContext();
        }
    };

    /**
     * Static, so it is shared across service instances and outlives any one of them.
     */
    public static boolean isStarted=false;

    private LiveLockScreen mLiveLock;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before the receiver is registered, so broadcasts find it set until onDestroy
        // clears it.
        mLiveLock = new LiveLockScreenImpl(mLockerService);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorsario.live.lockscreen.LockerService.HIDE");
        intentFilter.addAction("com.dorsario.live.lockscreen.LockerService.SHOW");
        intentFilter.addAction("com.dorsario.live.lockscreen.LockerService.SCREEN_ON");
        intentFilter.addAction("com.dorsario.live.lockscreen.LockerService.SCREEN_OFF");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts that arrive after onDestroy has cleared the lock screen.
                if (mLiveLock == null) return;
                String action = intent.getAction();
                if (action.equals("com.dorsario.live.lockscreen.LockerService.SHOW")) {
                    if (!isStarted) mLiveLock.show();
                } else if (action.equals("com.dorsario.live.lockscreen.LockerService.HIDE")) {
                    if (isStarted)
                    mLiveLock.LiveLockhide();
                } else if (action.equals("com.dorsario.live.lockscreen.LockerService.SCREEN_ON")) {
                    if (mLiveLock != null) {
                        mLiveLock.onLiveLockScreenOn();
                    }
                } else if (action.equals("com.dorsario.live.lockscreen.LockerService.SCREEN_OFF")) {
                    if (mLiveLock != null) {
                        mLiveLock.onLiveLockScreenOff();
                    } else if (mLiveLock == null) {
                        mLiveLock = new LiveLockScreenImpl(mLockerService);
                        mLiveLock.onLiveLockStart(intent);
                    }
                }
            }
        };
        // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app;
        // older versions use the unflagged overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart may pass a null intent here.
        if (mLiveLock == null) mLiveLock = new LiveLockScreenImpl(mLockerService);
        mLiveLock.onLiveLockStart(intent);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isStarted=false;
        // stopForeground(true) also removes the service's notification.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            stopForeground(true);
        }

        if (mLiveLock != null) {
            mLiveLock.onLiveLockStop(false);
            // Clearing the field makes the receiver's null check drop any late broadcasts.
            mLiveLock = null;
        }
        // Unregistering here keeps the receiver from outliving the destroyed service.
        if(mBroadcastReceiver!=null)
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
