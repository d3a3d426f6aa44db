/*
 * A started, sticky service that keeps the system keyguard disabled while it runs and turns screen
 * and call events into broadcasts limited to this package for the app's locker service. onCreate
 * disables the keyguard, listens for call state, registers a receiver for screen on/off and the
 * custom ENABLE/DISABLE actions, then moves the service to the foreground. Screen-off starts
 * LiveLockServices when it is not running, or broadcasts SCREEN_OFF when it is, unless a call is
 * ringing or in progress. A ringing call broadcasts HIDE, and the return to idle after it
 * broadcasts SHOW. onDestroy unregisters the receiver and call listener and re-enables the
 * keyguard.
 */
package com.dorsario.live.lockscreen.lockservice;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dorsario.live.lockscreen.R;

public class ScreenCallRecieverServices extends Service {

    /**
     * Static, so call-state handling is serialised across every instance of the service.
     */
    private static Object mObject=new Object();

    /* Attributes */
    private BroadcastReceiver mBroadcastReceiver;
    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock mLock;
    private TelephonyManager mTelephoneManager;
    /**
     * Gates screen-off handling; the DISABLE action clears it and stops the service.
     */
    private boolean enabled=true;
    /**
     * True from a ringing call until the phone returns to idle.
     */
    private boolean isOnCall=false;
    private PhoneListener mPhoneListener;

    public ScreenCallRecieverServices() {
    }

    @Override
    public IBinder onBind(Intent intent) {
       // Not bindable; the service is only started.
       return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mLock = mKeyguardManager.newKeyguardLock("LIVE_LOCK_KEYGAURD");
        // The keyguard stays disabled for the life of the service and is re-enabled in onDestroy.
        mLock.disableKeyguard();
        enabled = true;
        mTelephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneListener = new PhoneListener();
        mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE");
        intentFilter.addAction("com.dorsario.live.lockscreen.ScreenRecieverService.ENABLE");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.endsWith("com.dorsario.live.lockscreen.ScreenRecieverService.ENABLE")) {
                    enabled = true;
                } else if (action.contains("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE")) {
                    enabled = false;
                    stopSelf();
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen-on is forwarded even while disabled; only screen-off checks enabled.
                    sendBroadcast(new Intent("com.dorsario.live.lockscreen.LockerService.SCREEN_ON")
                            .setPackage(context.getPackageName()));
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (!enabled) return;
                    onPhoneScreenOff(context);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver must declare its export state; not exported, it
            // still receives the system screen broadcasts but the ENABLE and DISABLE actions only
            // from this app.
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
        initForegroundNotification();
    }


    private void initForegroundNotification(){
        try {
            // No foreground notification below Android N
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return;
            }
            // Init foreground notification
            Notification.Builder builder;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Below Android O
            if (Build.VERSION.SDK_INT <Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this);
                builder.setPriority(Notification.PRIORITY_MAX);
            } else {
                // Android O and above need a notification channel
                String channelId = "lockscreen_service";
                // The channel is created only if absent, so repeated service starts reuse it.
                if (notificationManager.getNotificationChannel(channelId) == null)
                    notificationManager.createNotificationChannel(
                            new NotificationChannel(
                                    channelId,
                                    "Lockscreen avoid kill",
                                    NotificationManager.IMPORTANCE_MIN));
                builder = new Notification.Builder(this, channelId);
            }
            builder
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Lockscreen is Running")
                    .setSmallIcon(R.drawable.ic_launcher);

            // On Android O and later, start() uses startForegroundService, which requires this
            // call soon after the service starts.
            this.startForeground(1222, builder.build());
        } catch (Exception e) {
            // If the foreground notification fails on O and later, the service stops itself
            // instead of running outside the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopSelf();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // which can then be null, is not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Clearing the field after unregistering makes a second onDestroy skip the unregister.
        if( mBroadcastReceiver!=null )
        {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        if( mLock != null )
            mLock.reenableKeyguard();

        if( mTelephoneManager != null )
            mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();
    }

    /**
     * Returns true only if the class is already running; otherwise it tries to start it and
     * returns false, so the screen-off that starts the locker sends no SCREEN_OFF broadcast.
     */
    boolean checkAndStartService(Class<?> cls) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        try {
            startService(new Intent(this, cls));
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * OFFHOOK is not handled here, so an outgoing call never sets isOnCall; onPhoneScreenOff
     * therefore also checks getCallState.
     */
    private void onCallStates(int state) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (isOnCall) {
                // SHOW follows only a ring, including ringing, then answered, then idle, since
                // isOnCall stays true through the call.
                sendBroadcast(new Intent("com.dorsario.live.lockscreen.LockerService.SHOW")
                        .setPackage(getPackageName()));
            }
            isOnCall = false;
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            isOnCall = true;
            sendBroadcast(new Intent("com.dorsario.live.lockscreen.LockerService.HIDE")
                    .setPackage(getPackageName()));
        }
    }

    private void onPhoneScreenOff(Context context) {
        // During a ringing or active call, screen-off does nothing.
        if (isOnCall || mTelephoneManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {

        } else if (checkAndStartService(LiveLockServices.class)) {
            sendBroadcast(new Intent("com.dorsario.live.lockscreen.LockerService.SCREEN_OFF")
                    .setPackage(context.getPackageName()));
        }
    }

    class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            synchronized (mObject) {
                onCallStates(state);
            }
        }
    }

    /**
     * Exceptions are swallowed, so a start the system refuses fails silently.
     */
    public static void start(Context context) {
        try {
            Intent i = new Intent(context, ScreenCallRecieverServices.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        } catch (Exception e) {
        }
    }


}
