package com.dorsario.live.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.live.lockscreen.livelocker.ControlPanelControler;
import com.dorsario.live.lockscreen.livelocker.HandleDynamicControler;
import com.dorsario.live.lockscreen.livelocker.LiveLockMainView;
import com.dorsario.live.lockscreen.lockerview.TitliView;
import com.dorsario.live.lockscreen.lockservice.LiveLockServices;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** What the tests share: a fresh start of the app, the permissions, and the gestures of its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startAppAnew() throws Exception {
        // A phone starts the app in a new process; Robolectric keeps one JVM, so the app's singletons start anew here.
        setStatic(UserPreferenceManager.class, "user_instance", create(UserPreferenceManager.class));
        setStatic(LiveLockMainView.class, "lock_instance", create(LiveLockMainView.class));
        ControlPanelControler.control_instance = create(ControlPanelControler.class);
        HandleDynamicControler.dynamic_instance = create(HandleDynamicControler.class);
        LiveLockServices.isStarted = false;
        app = RuntimeEnvironment.getApplication();
        UserPreferenceManager.initPrif(app);
    }

    private static <T> T create(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A private field of the app's, where nothing else shows it. */
    protected static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Everything HomeScreenActivity asks for, granted; the first launch's instruction already seen. */
    protected void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS);
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("instuction", 0).edit().putBoolean("show_instruction", false).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the keys of a passcode layout that show these digits (the keys may be in a random order). */
    protected static void type(View passcodeLayout, String digits) {
        for (char digit : digits.toCharArray()) {
            key(passcodeLayout, String.valueOf(digit)).performClick();
        }
    }

    private static View key(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Draws one frame, as the view's drawing thread does on its surface, then drags the drop to toX (of 480). */
    protected static void slide(TitliView view, float toX) {
        view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        float y = 800 * 0.92f + 16;
        touch(view, MotionEvent.ACTION_DOWN, 480 * 0.45f + 16, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
