/*
 * Implements LiveLockScreen by placing the view built by LiveLockMainView in a full-screen overlay
 * window through WindowManager. onLiveLockStart adds the window, unless the lock preference is off
 * and the start is not a preview. onLiveLockStop removes it, sends any stored PendingIntent and
 * can tell the service to unlock. A non-null mWindowManager marks the window as attached. Ten
 * seconds after start, a delayed task clears FLAG_KEEP_SCREEN_ON so the screen can time out as
 * usual.
 */
package com.dorsario.live.lockscreen.livelocker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dorsario.live.lockscreen.IMyPrefKeys;
import com.dorsario.live.lockscreen.UserPreferenceManager;
import com.dorsario.live.lockscreen.lockservice.LiveLockServices;

public class LiveLockScreenImpl implements LiveLockScreen {

    /**
     * Points at the most recently constructed instance.
     */
    public static LiveLockScreenImpl _instance;

    private final Context mContext;

    private final LiveLockServices.ILockerService service;

    private WindowManager mWindowManager;

    private ServiceLockerLayout mMainView;

    private WindowManager.LayoutParams mLayoutParam;
    /**
     * Window flags captured before FLAG_KEEP_SCREEN_ON is added; ANDing with it clears that flag.
     * 0 means getViewParam has not run.
     */
    private int withoutOn = 0;

    /**
     * Sent on stop on API 18 and later; set to null by a passcode cancel.
     */
    private PendingIntent pe;

    /**
     * Whether keep-screen-on has already been dropped this session; reset on stop.
     */
    private boolean cleared = false;

    // Drops the keep-screen-on flag once the lock screen has been shown for a while
    private final Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            if (LiveLockServices.isStarted && !cleared && mLayoutParam != null && mWindowManager != null && withoutOn != 0) {
                // The mask equals the flags as they were before FLAG_KEEP_SCREEN_ON was ORed in,
                // so only that flag is removed.
                mLayoutParam.flags &= withoutOn;
                cleared = true;
                updateLayoutParam(mLayoutParam);
            }
        }
    };
    private boolean isPreview =false ;
    private final Handler mHandler = new Handler();

    public LiveLockScreenImpl(LiveLockServices.ILockerService service) {
        _instance = this;
        mContext = service.getContext();
        this.service = service;
        // Preferences are initialised here, before onLiveLockStart reads any of them.
        UserPreferenceManager.initPrif(mContext.getApplicationContext());
    }

    /**
     * Stores the params and applies them only when a view is attached.
     */
    public void updateLayoutParam(WindowManager.LayoutParams l) {
        mLayoutParam = l;
        if (mMainView != null && mWindowManager != null) {
            mWindowManager.updateViewLayout(mMainView,
                    mLayoutParam);
        }
    }

    @Override
    public void onLiveLockStart(Intent intent) {
        // A preview start shows the lock even if it is disabled; isPreview stays true until stop.
        if(intent!=null && intent.getAction()!=null && intent.getAction().equals("com.dorsario.live.lockscreen.LockerService.PREVIEW")){
            isPreview=true;
        }
        if(!UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen,true) && !isPreview){
            service.onUnlock();
            return;
        }
        // Already attached: a second start must not add another window.
        if (mWindowManager != null) {
            return;
        }
        LiveLockServices.isStarted = true;

        // Must be set before getViewParam, which reads the display size from it on KitKat and
        // later.
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mMainView = LiveLockMainView.getInstance().initView(mContext, LiveLockScreenImpl.this);

        mWindowManager.addView(mMainView, getViewParam(true));

        // Removing first prevents a timer from an earlier start from firing twice.
        mHandler.removeCallbacks(mClearRunnable);
        mHandler.postDelayed(mClearRunnable, 10000);
    }

    /**
     * Builds full-screen overlay params that show over the keyguard. TYPE_SYSTEM_ERROR is replaced
     * by TYPE_APPLICATION_OVERLAY on Android O and later.
     */
    private WindowManager.LayoutParams getViewParam(boolean touchable) {
        WindowManager.LayoutParams l = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD

                ,
                PixelFormat.TRANSLUCENT);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            l.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            Point real = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(real);
            l.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Height is the longer real display side, e.g. 1080x1920 gives 1920 in either
            // orientation.
            l.height = real.y > real.x ? real.y : real
                    .x;
            l.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
            l.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            l.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            l.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            l.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
            l.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            l.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            l.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        l.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        l.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

        l.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        withoutOn = l.flags;

        l.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Orientation is fixed and ignores the rotation sensor.
        l.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
         l.windowAnimations = android.R.style.Animation_Toast;
        mLayoutParam = l;
        return mLayoutParam;
    }


    @Override
    public void onLiveLockStop(boolean isCallOnUnlock) {

        if (mWindowManager != null) {
            if (mMainView != null) {
                LiveLockMainView.getInstance().unregister();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2&&pe!=null) {
                    try {
                        pe.send();
                    }catch (Exception e){}
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mLayoutParam.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
                    mWindowManager.updateViewLayout(mMainView, mLayoutParam);
                }

                mWindowManager.removeView(mMainView);
                mMainView = null;
            }
            mWindowManager = null;
        }
        mHandler.removeCallbacks(mClearRunnable);
        cleared = false;
        isPreview = false;
        LiveLockServices.isStarted = false;

        if (service != null) {
            if (isCallOnUnlock)
                service.onUnlock();
        }

    }

    @Override
    public void onLiveLockScreenOn() {
        LiveLockMainView.getInstance().screenOn();
    }

    @Override
    public void onLiveLockScreenOff(){
        LiveLockMainView.getInstance().screenOff();
    }

    @Override
    public void LiveLockhide() {
        LiveLockServices.isStarted=false;
        LiveLockMainView.getInstance().screenOff();
        mMainView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mMainView.setVisibility(View.VISIBLE);
        LiveLockServices.isStarted=true;
        LiveLockMainView.getInstance().screenOn();
    }


    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mLayoutParam;
    }

    @Override
    public void setPendingIntent(PendingIntent pendingIntent) {
        pe=pendingIntent;
    }
}
