/*
 * Runs the lock screen end to end in Robolectric. ScreenCallRecieverServices is built by hand,
 * broadcasts go through the application and the main looper, and each LiveLockServices that the
 * receiver starts is built from its recorded intent and given a start command, since Robolectric
 * only records started services. Lock views are read back from the WindowManager's shadow and
 * filtered to ServiceLockerLayout, so an empty list means the lock is gone. Tests then act as a
 * user does: they slide the drop, type passcodes, press volume keys, use the control panel, change
 * the call state and click preferences. lockService holds the service from the latest screenOff,
 * so a test can check that it stopped itself.
 */
package com.dorsario.live.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsario.live.lockscreen.livelocker.LiveLockMainView;
import com.dorsario.live.lockscreen.livelocker.ServiceLockerLayout;
import com.dorsario.live.lockscreen.lockerview.Sprite;
import com.dorsario.live.lockscreen.lockerview.TitliView;
import com.dorsario.live.lockscreen.lockservice.LiveLockServices;
import com.dorsario.live.lockscreen.lockservice.ScreenCallRecieverServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LockScreenTest extends AppTest {

    private LiveLockServices lockService;

    @Test
    public void screenOffShowsTheLockWithTheTimeUntilDisabled() {
        // startReceiver also grants every permission; the receiver runs in the foreground, so it
        // has posted a notification.
        ScreenCallRecieverServices receiver = startReceiver();
        assertNotNull(shadowOf(receiver).getLastForegroundNotification());
        // The clock is read on both sides of the screen off, so if a minute turns over in between,
        // either formatted time is accepted.
        long before = System.currentTimeMillis();
        View lock = screenOff();
        long after = System.currentTimeMillis();
        java.text.DateFormat time = DateFormat.getTimeFormat(app);
        assertTrue(Arrays.asList(time.format(before), time.format(after)).contains(text(lock, R.id.txt_time)));
        // Only containment of the day and full month is checked, since the date text may hold
        // more, such as a weekday.
        assertTrue(text(lock, R.id.txt_date).contains(DateFormat.format("d MMMM", after)));
        // After DISABLE the receiver stops itself, and a later screen off starts no
        // LiveLockServices, so only the lock shown before remains.
        send("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE");
        assertTrue(shadowOf(receiver).isStoppedBySelf());
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, views().size()); // only the first lock
    }

    @Test
    public void slidingTheDropToTheEdgeUnlocks() throws Exception {
        startReceiver();
        TitliView titli = screenOff().findViewById(R.id.image_lock_background);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A drag to 300 of 480 leaves the lock up without vibrating; 478, near the right edge,
        // unlocks.
        slide(titli, 300);
        assertEquals(1, views().size());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        slide(titli, 478);
        // Unlocking plays the s_goods sound, vibrates for 80 ms, removes the view and stops
        // LiveLockServices.
        assertTrue(shadowOf((SoundPool) field(LiveLockMainView.getInstance(), "soundPool")).wasResourcePlayed(R.raw.s_goods));
        assertEquals(80, shadowOf(vibrator).getMilliseconds());
        assertTrue(views().isEmpty());
        assertTrue(shadowOf(lockService).isStoppedBySelf());
    }

    @Test
    public void passcodeUnlocksAndFiveWrongOnesMakeItWait() {
        // With a 4-digit passcode stored and Key_Has_Password on, the slide opens a passcode layer
        // instead of unlocking.
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Has_Password, true);
        UserPreferenceManager.RecoveryPasswordSave("1234", 4);
        startReceiver();
        View passcode = slideToPasscode();
        // Four wrong entries still leave room for a fifth try, and the right passcode then
        // unlocks.
        for (int i = 0; i < 4; i++)
            type(passcode, "0000");
        type(passcode, "1234");
        assertTrue(views().isEmpty());
        passcode = slideToPasscode();
        type(passcode, "0000");
        type(passcode, "1234"); // the wrong ones count anew after an unlock
        assertTrue(views().isEmpty());
        passcode = slideToPasscode();
        // Five wrong entries in a row start a wait: after one second on the main looper the
        // message shows the wait with 30, and even the right passcode then leaves the lock up.
        for (int i = 0; i < 5; i++)
            type(passcode, "0000");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // LiveLockMainView counts on the wall clock, which idling does not move
        assertEquals(app.getString(R.string.more_wait_moment, 30), text(passcode, R.id.txt_msg));
        type(passcode, "1234");
        assertEquals(1, views().size());
    }

    /** Screen off with a passcode on, then the slide: returns the passcode layer. */
    private View slideToPasscode() {
        View lock = screenOff();
        // The passcode layer is page_three's first child; before the slide it is hidden while
        // open_pLocker shows.
        View passcode = ((ViewGroup) lock.findViewById(R.id.page_three)).getChildAt(0);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.open_pLocker).getVisibility());
        assertEquals(View.GONE, passcode.getVisibility());
        slide((TitliView) lock.findViewById(R.id.image_lock_background), 478);
        assertEquals(View.VISIBLE, passcode.getVisibility());
        return passcode;
    }

    @Test
    public void twoVolumePressesWithinASecondUnlock() throws Exception {
        startReceiver();
        View lock = screenOff();
        // With quick unlock off, a volume press does not unlock, and the lock's volume seek bar
        // shows the stream's volume of 7.
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Quick_Unlock, false);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        press(lock, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(7, ((SeekBar) lock.findViewById(R.id.seek_volume)).getProgress());
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Quick_Unlock, true);
        press(lock, KeyEvent.KEYCODE_VOLUME_UP);
        Thread.sleep(1100); // presses are timed on the wall clock
        // A down press 1.1 s after the up press is too late to pair with it; the second down,
        // right after the first, falls within a second and unlocks.
        press(lock, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, views().size());
        press(lock, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(views().isEmpty());
    }

    @Test
    public void controlPanelSetsVolumeBrightnessAndTorch() {
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // The torch toggle needs a camera; adding camera "0" with empty characteristics lets the
        // shadow track its torch mode.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        startReceiver();
        View lock = screenOff(), panel = lock.findViewById(R.id.sortcut_pannel);
        assertEquals(View.GONE, panel.getVisibility());
        // The control panel stays hidden until open_cPannel is clicked.
        lock.findViewById(R.id.open_cPannel).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each drag sets a seek bar as a user would, and the test reads the system value it wrote:
        // music volume 5, then screen brightness 100.
        drag(panel.findViewById(R.id.seek_volume), 5);
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(panel.findViewById(R.id.seek_brightness), 100);
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        View flash = panel.findViewById(R.id.toggle_flash);
        // Each click of toggle_flash flips camera 0's torch mode.
        flash.performClick();
        assertTrue(shadowOf(camera).getTorchMode("0"));
        flash.performClick();
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void screenOnOffAndCallsPauseResumeHideAndShow() throws Exception {
        startReceiver();
        View lock = screenOff();
        // LiveLockServices runs: the next screen off reaches it as LockerService.SCREEN_OFF
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LiveLockServices.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        TitliView titli = lock.findViewById(R.id.image_lock_background);
        titli.surfaceCreated(titli.getHolder()); // the host's part: a surface and a first frame
        titli.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        try {
            // Screen on resumes the drop's animation and registers the TIME_TICK receiver for the
            // clock; screen off undoes both.
            send(Intent.ACTION_SCREEN_ON);
            assertTrue(animating(titli));
            assertTrue(clockRegistered());
            send(Intent.ACTION_SCREEN_OFF);
            assertFalse(animating(titli));
            assertFalse(clockRegistered());
            TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // idle delivers each call-state change to the listener on the main looper: ringing
            // hides the lock, and idle shows it again with animation and clock resumed.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
            idle();
            assertEquals(View.GONE, lock.getVisibility());
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            idle();
            assertEquals(View.VISIBLE, lock.getVisibility());
            assertTrue(animating(titli));
            assertTrue(clockRegistered());
        } finally {
            send(Intent.ACTION_SCREEN_OFF); // the drawing thread waits, paused
            // surfaceDestroyed runs on its own thread with a 5 s join, so if it never returns the
            // test fails on isAlive instead of hanging.
            Thread destroy = new Thread(() -> titli.surfaceDestroyed(titli.getHolder()));
            destroy.start();
            destroy.join(5000);
            assertFalse(destroy.isAlive());
        }
    }

    @Test
    public void previewShowsTheLockWhenOffAndBootStartsBothServices() {
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Enable_LockScreen, false);
        // Boot starts ScreenCallRecieverServices and then LiveLockServices, recorded in that
        // order, even with the lock turned off.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(ScreenCallRecieverServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        runLockService(shadowOf(app).getNextStartedService());
        assertTrue(views().isEmpty()); // the lock is off
        grantAll();
        PreferenceFragment settings = (PreferenceFragment) Robolectric.buildActivity(ManageSettingActivity.class).setup().get()
                .getFragmentManager().findFragmentById(R.id.fragment_settings);
        Preference preview = settings.findPreference(IMyPrefKeys.Key_Preview_Lockscreen);
        // The preview preference starts LiveLockServices again, and this time a lock shows
        // although the lock is still turned off.
        preview.getOnPreferenceClickListener().onPreferenceClick(preview);
        runLockService(shadowOf(app).getNextStartedService());
        assertEquals(1, views().size());
    }

    /** ScreenCallRecieverServices, as HomeScreenActivity or the boot starts it. */
    private ScreenCallRecieverServices startReceiver() {
        grantAll();
        // The service is created but gets no start command.
        return Robolectric.buildService(ScreenCallRecieverServices.class).create().get();
    }

    /** Screen off: runs the LiveLockServices it starts; returns its lock view. */
    private View screenOff() {
        send(Intent.ACTION_SCREEN_OFF);
        runLockService(shadowOf(app).getNextStartedService());
        // The newest lock view is the last one added, so a test that locks again gets the new
        // view.
        return views().get(views().size() - 1);
    }

    private void runLockService(Intent intent) {
        assertEquals(LiveLockServices.class.getName(), intent.getComponent().getClassName());
        // Passing the recorded intent to the controller makes startCommand deliver it to
        // onStartCommand, with flags 0 and start id 1.
        lockService = Robolectric.buildService(LiveLockServices.class, intent).create().startCommand(0, 1).get();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    /** Lock views in the WindowManager (it holds activities' windows too). */
    private List<View> views() {
        // The shadow's list is copied before filtering so removeIf leaves the shadow's own list
        // unchanged.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews());
        views.removeIf(view -> !(view instanceof ServiceLockerLayout));
        return views;
    }

    private boolean clockRegistered() {
        // True while any receiver is registered for TIME_TICK, which the lock holds only while its
        // clock updates.
        return shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK));
    }

    private static boolean animating(TitliView titli) throws Exception {
        // The drop counts as animating only when TitliView's isVisible flag is set and its Sprite
        // is running.
        return (Boolean) field(titli, "isVisible") && ((Sprite) field(titli, "animDrawable")).isRunning();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void press(View view, int keyCode) {
        // Only the ACTION_DOWN event is dispatched, and the tests show that it is enough for the
        // lock's key handling.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static void drag(SeekBar bar, int progress) {
        Bundle args = new Bundle();
        // The accessibility set-progress action moves the bar as if from the user, so its listener
        // applies the value; the assert fails if the bar rejects the action.
        args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, progress);
        assertTrue(bar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args));
    }

}
