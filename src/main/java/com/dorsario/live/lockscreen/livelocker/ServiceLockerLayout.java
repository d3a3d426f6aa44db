/*
 * Serves as the lock screen's root FrameLayout, inflated from service_lockers. Its visibility is
 * copied onto the background image child, and volume keys act as a quick unlock. With quick unlock
 * on, two volume presses less than a second apart call onLiveLockStop(true) on the listener given
 * to setListener. With it off, volumeAdj runs and the key is dispatched as normal.
 */
package com.dorsario.live.lockscreen.livelocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsario.live.lockscreen.R;
import com.dorsario.live.lockscreen.IMyPrefKeys;
import com.dorsario.live.lockscreen.UserPreferenceManager;

public class ServiceLockerLayout extends FrameLayout {

    /**
     * Null unless setListener was called; then presses are counted but never unlock.
     */
    private LiveLockScreen ButterFlyLock;

    private int counter = 0;

    private long hitTime = 0;  //last time pressed the key



    public ServiceLockerLayout(Context context) {
        super(context);
    }

    public ServiceLockerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceLockerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ServiceLockerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflated with no parent; the layout's root element must be this class for the cast to work.
     */
    public static ServiceLockerLayout getView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (ServiceLockerLayout) inflater.inflate(R.layout.service_lockers, null);
    }

    /**
     * The background image child is hidden or shown together with the root.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        View subView = findViewById(R.id.image_lock_background);
        if (subView != null) {
            subView.setVisibility(visibility);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // With quick unlock off, volumeAdj runs before the key goes to default dispatch.
        if(!UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Quick_Unlock,true)) {
            ControlPanelControler.control_instance.volumeAdj();
            return super.dispatchKeyEvent(event);
        }

        // Both volume keys are consumed on down and up, so the system volume does not change; only
        // ACTION_DOWN counts a press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    hit();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    hit();
                }
                return true;

        }
        return super.dispatchKeyEvent(event);
    }


    public void setListener(LiveLockScreen lockListener) {
        this.ButterFlyLock = lockListener;
    }


    /**
     * The gap is measured from the last press, e.g. presses at 0 and 600 ms give counter 2 and
     * unlock, while 0 and 1500 ms reset counter to 1. The result is always true.
     */
    private boolean hit() {
        if (System.currentTimeMillis() - hitTime < 1000) {
            counter++;

            hitTime = System.currentTimeMillis();
            if (counter > 1) {
                if (ButterFlyLock != null) {
                    ButterFlyLock.onLiveLockStop(true);
                }
            }

            return true;
        } else {
            counter = 1;
            hitTime = System.currentTimeMillis();
        }
        return true;
    }
}
