/*
 * Builds and drives the lock screen's content. A single shared instance wires the inflated
 * layout's unlock gesture, optional passcode pad, shortcut panel and date/time views, and reports
 * unlocking back to the LiveLockScreen passed to initView. Unlocking goes straight to
 * onLiveLockStop, or through the passcode pad when the password preference is on. On the fifth
 * wrong code the pad is locked for 30 seconds by a one-second handler loop. screenOn, screenOff
 * and unregister do nothing until initView has stored the context and views.
 */
package com.dorsario.live.lockscreen.livelocker;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsario.live.lockscreen.R;
import com.dorsario.live.lockscreen.IMyPrefKeys;
import com.dorsario.live.lockscreen.UserPreferenceManager;
import com.dorsario.live.lockscreen.lockerview.PasscodeLockLayout;
import com.dorsario.live.lockscreen.lockerview.TitliView;

public class LiveLockMainView {

    /**
     * Single-stream pool; soundLode releases any previous pool and makes a new one on each
     * initView.
     */
    private SoundPool soundPool;

    private View mcontrol;

    private TitliView lockImagebg;

    /**
     * Created eagerly and reused, so fields such as pass_attempt and mPassWordLockLayout carry
     * over between lock sessions.
     */
    private static LiveLockMainView lock_instance=new LiveLockMainView();

    private Context mContext;

    /**
     * Consecutive wrong passcodes; reset on success or when the 30-second wait ends.
     */
    private int pass_attempt=0;

    private Handler mHandler=new Handler();

    private PasscodeLockLayout mPassWordLockLayout;

    /**
     * 0 means no lockout is running; otherwise the wall-clock ms at which the lockout began.
     */
    private long startTime=0;

    private int soundId =-1;

    private boolean isSound=false;


    private LiveLockMainView(){

    }

    /**
     * The sound preference is read here, so a change takes effect on the next initView. Lollipop
     * and later use the builder, and older releases use the deprecated constructor on the music
     * stream.
     */
    private void soundLode(){
        if(soundPool!=null)
            soundPool.release();
        isSound= UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Sound,true);
        if(!isSound)
            return;
     soundPool=(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) ? new SoundPool.Builder().setMaxStreams(1).build() :new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
     soundId =soundPool.load(mContext,R.raw.s_goods,1);
    }

    /**
     * Full volume on both channels, priority 1, no loop, normal rate; does nothing when sound is
     * off.
     */
    private void soundPlay(){
        if(!isSound )
            return;
        if(soundPool!=null){
            soundPool.play(soundId ,1f,1f, 1, 0, 1.0f);
        }
    }


    /**
     * time is in milliseconds; skipped without a context, with the vibration preference off, or on
     * hardware without a vibrator.
     */
    public void vibrationStart(long time){
        if(mContext==null)
            return;
        boolean isVibration =UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Vibration,true);
        if(!isVibration)
            return;

        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        if (!vibrator.hasVibrator()) {
            return;
        }

             vibrator.vibrate(time);

    }

    public static LiveLockMainView getInstance(){
        return lock_instance;
    }

    /**
     * Stores the context and returns the wired root view, which the caller adds to a window.
     */
    public ServiceLockerLayout initView(Context context, final LiveLockScreen ButterFlyLock){
        mContext=context;
        ServiceLockerLayout mMainView= ServiceLockerLayout.getView(context);
        mMainView.setClickable(true);

        mcontrol=mMainView.findViewById(R.id.sortcut_pannel);

        lockImagebg=mMainView.findViewById(R.id.image_lock_background);
        lockImagebg.setOnUnlockListener(new TitliView.IOnUnlockListener() {

            @Override
            public void onDropFinish() {
                // The drop gesture gives feedback, then shows the passcode pad if the password is
                // on and a pad exists; otherwise it unlocks at once.
                vibrationStart(80);
                soundPlay();
                boolean ispasswordEnable=UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Password,false);
                if(ispasswordEnable && mPassWordLockLayout != null){
                    mPassWordLockLayout.setVisibility(View.VISIBLE);
                }else
                ButterFlyLock.onLiveLockStop(true);

            }

        });


        // Without a password the root gets the listener, so the volume-key quick unlock can stop
        // the lock. With a password it gets none, and volume presses never unlock.
        boolean ispasswordEnable=UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Password,false);

        if(!ispasswordEnable)
            mMainView.setListener(ButterFlyLock);
        else{
            mMainView.findViewById(R.id.open_pLocker).setVisibility(View.VISIBLE);

        // The pad lives in the page_three frame, starts hidden in verify mode, and shuffles its
        // keys if the random-keyboard preference is set.
        mPassWordLockLayout=new PasscodeLockLayout(mContext);
        FrameLayout mPLockLayer= mMainView.findViewById(R.id.page_three);
        mPLockLayer.addView(mPassWordLockLayout);
            mPassWordLockLayout.initProfileImageSet(UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Keyboard_Random,false));
        mPassWordLockLayout.setListener(new PasscodeLockLayout.IPassWordListener() {
            @Override
            public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
                // Vibration is only for verify mode, but every wrong code counts toward the
                // lockout.
                if(mode == PasscodeLockLayout.MODE.MODE_VERIFY)
                vibrationStart(100);
                pass_attempt++;
                AttemptCheck();
            }

            @Override
            public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
                pass_attempt=0;
                ButterFlyLock.onLiveLockStop(true);
            }

            @Override
            public void onPasscodeCancel() {
                // Clearing the pending intent means a later unlock will not send it.
                ButterFlyLock.setPendingIntent(null);
                if(mPassWordLockLayout!=null)
                mPassWordLockLayout.setVisibility(View.GONE);

            }

            @Override
            public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
                if(mode == PasscodeLockLayout.MODE.MODE_VERIFY)
                vibrationStart(50);
            }
        });
        mPassWordLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
        mPassWordLockLayout.setVisibility(View.GONE);
        }

        // The shortcut panel starts hidden; open_cPannel shows it and hides the pad, and lockOpen
        // does the reverse.
        ControlPanelControler.control_instance.initControls(mContext,mcontrol);
        mcontrol.setVisibility(View.GONE);
        HandleDynamicControler.dynamic_instance.initDateTime(mContext,mMainView);

        mMainView.findViewById(R.id.open_cPannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mcontrol.setVisibility(View.VISIBLE);
                if(mPassWordLockLayout!=null)
                mPassWordLockLayout.setVisibility(View.GONE);
            }
        });

        mMainView.findViewById(R.id.open_pLocker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockOpen();
            }
        });
        soundLode();
        return mMainView;
    }

    /**
     * Has no effect unless the password is on and the pad was built.
     */
    public void lockOpen(){
        boolean ispasswordEnable=UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Password,false);
        if(ispasswordEnable && mPassWordLockLayout!=null) {
            mPassWordLockLayout.setVisibility(View.VISIBLE);
            mcontrol.setVisibility(View.GONE);
        }
    }


    /**
     * On the fifth wrong code pass_attempt becomes 5 (> 4), so the pad is disabled, startTime is
     * recorded, wait mode is shown and r is scheduled. Later wrong codes during the wait return at
     * the startTime check, so no second loop starts.
     */
    private void AttemptCheck(){
        if(pass_attempt>4){
            mPassWordLockLayout.setEnable(false);
            if(startTime>0)
                return;
            startTime=System.currentTimeMillis();
            mHandler.postDelayed(r,1000);
            mPassWordLockLayout.ModeNewSet(PasscodeLockLayout.MODE.MODE_WAIT);
        }
    }


    private Runnable r=new Runnable() {
        @Override
        public void run() {
            // Once 30000 ms have passed, the count and startTime are reset, the pad is re-enabled
            // in verify mode and the loop stops by not reposting.
            if(System.currentTimeMillis()-startTime>=30000){
                pass_attempt=0;
                startTime=0;
                mPassWordLockLayout.setEnable(true);
                mPassWordLockLayout.ModeNewSet(PasscodeLockLayout.MODE.MODE_VERIFY);
                return;
            }
            // Integer division, e.g. 12400 ms elapsed gives 30 - 12 = 18 seconds shown.
            int second=(int) (30-(System.currentTimeMillis()-startTime)/1000);
            String waitTime=mContext.getString(R.string.more_wait_moment,second);
            mPassWordLockLayout.setTextMsg(waitTime);
            mHandler.postDelayed(r,1000);
        }
    };

    public void screenOn(){
        if(lockImagebg==null)
            return;
        lockImagebg.resume();
        HandleDynamicControler.dynamic_instance.registerBrodCast(mContext);
    }

    /**
     * Hiding the pad and panel means the next screen-on starts at the main face.
     */
    public void screenOff(){
        if(lockImagebg==null)
            return;
        lockImagebg.pause();
        HandleDynamicControler.dynamic_instance.unRegisterBrodCast(mContext);
        if(mPassWordLockLayout!=null)
            mPassWordLockLayout.setVisibility(View.GONE);
        mcontrol.setVisibility(View.GONE);
    }

    /**
     * Guarded so it is a no-op before initView has set a context.
     */
    public void unregister(){
        if(mContext!=null)
        HandleDynamicControler.dynamic_instance.unRegisterBrodCast(mContext);
    }
}
