/*
 * Robolectric tests that walk the app's screens as a user would and check what each step starts,
 * shows, plays or writes. Each test first calls the inherited grantAll(). When a click starts an
 * activity, next() checks which activity was asked for and builds it from that same intent, so one
 * screen leads into the next. settings() opens home and then the settings fragment, and the
 * preference helpers call that fragment's listeners directly. Results are read through Robolectric
 * shadows: the vibrator, sound pool, toasts, started intents, popup menus, the content resolver,
 * and the log lines tagged AdStub that the ad stubs write.
 */
package com.dorsario.live.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.*;
import android.preference.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.dorsario.live.lockscreen.livelocker.*;
import com.dorsario.live.lockscreen.lockerview.TitliView;
import com.dorsario.live.lockscreen.saveuriImage.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;

public class ScreensTest extends AppTest {

    @Test
    public void firstLaunchShowsTheInstructionOnceAndHelpClosesTheSameWay() {
        grantAll();
        // Clearing the "instuction" preferences lets home start InstructionActivity, and the class
        // check in next() fails if it starts anything else.
        app.getSharedPreferences("instuction", 0).edit().clear().commit();
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        InstructionActivity instruction = next(InstructionActivity.class);
        // Back on the instruction must not close it; only the slide on its TitliView finishes it.
        instruction.onBackPressed();
        assertFalse(instruction.isFinishing());
        slide((TitliView) instruction.findViewById(R.id.image_lock_background), 478);
        assertTrue(instruction.isFinishing());
        // settings() asserts home now opens the settings, not the instruction
        settings().getActivity().findViewById(R.id.instruction_btn).performClick();
        HelpActivity help = next(HelpActivity.class);
        slide((TitliView) help.findViewById(R.id.image_lock_background), 478);
        assertTrue(help.isFinishing());
    }

    @Test
    public void settingsChangeTheLockAndOpenWhatTheyName() throws Exception {
        grantAll();
        PreferenceFragment settings = settings();
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        slide(lock(), 478);
        // With default settings one slide both vibrates and plays s_goods. Both are turned off
        // below and then checked to be absent.
        assertEquals(80, vibrator.getMilliseconds());
        // The shadow wraps the singleton view's own pool, so it records exactly what that view
        // plays.
        ShadowSoundPool sound = shadowOf((SoundPool) field(LiveLockMainView.getInstance(), "soundPool"));
        assertTrue(sound.wasResourcePlayed(R.raw.s_goods));
        // change() only runs the listener, which does not store anything. setValue stores "3", so
        // the next lock() is built with three leaves.
        ListPreference leaves = (ListPreference) change(settings, "KEY_LEAVES_QUNTITY", "3");
        leaves.setValue("3");
        assertEquals("3 Leaves", leaves.getSummary());
        ((CheckBoxPreference) settings.findPreference("KEY_ENABLE_SOUND")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("KEY_ENABLE_VIBRATION")).setChecked(false);
        // Both shadows are reset so the checks below see only the second slide.
        ShadowVibrator.reset();
        sound.clearPlayed();
        // lock() runs initView again so the view picks up the changed settings.
        TitliView titli = lock();
        slide(titli, 478);
        assertEquals(3, ((List<?>) field(titli, "leafs")).size());
        assertFalse(vibrator.isVibrating());
        assertFalse(sound.wasResourcePlayed(R.raw.s_goods));
        click(settings, "KEY_SYSTEM_LOCKDSCREEN");
        // started() removes the intent it returns from the queue, so each click is followed by
        // exactly one started() in the same order.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, started().getAction());
        assertEquals("Set Screen Lock \"NONE\" to avoid multiple lock", ShadowToast.getTextOfLatestToast());
        change(settings, "KEY_QUICK_UNLOCK", true);
        assertEquals("VOLUME KEY double pressed will unlock screen", ShadowToast.getTextOfLatestToast());
        click(settings, "KEY_SHARE_APP");
        // Share is wrapped in a chooser, so the ACTION_SEND intent is the EXTRA_INTENT of the one
        // started.
        assertEquals(Intent.ACTION_SEND, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(settings, "KEY_RATE_APP");
        assertEquals("market://details?id=com.dorsario.live.lockscreen", started().getDataString());
        // Ads show only as AdStub log lines. Counting before and after makes earlier ad lines
        // irrelevant.
        int ads = ShadowLog.getLogsForTag("AdStub").size();
        click(settings, "KEY_MORE_APP");
        assertEquals(ads + 1, ShadowLog.getLogsForTag("AdStub").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wallpapersShowAndSetTheCurrentOne() throws Exception {
        grantAll();
        click(settings(), "KEY_WALLPAPER_SET");
        WallpaperOnScreenActivity walls = next(WallpaperOnScreenActivity.class);
        ViewPager pager = walls.findViewById(R.id.viewPager);
        assertEquals(10, pager.getAdapter().getCount());
        // Each page must show the top-left colour of its own resource. shown() waits for the image
        // load.
        for (int i = 0; i < 10; i++) {
            pager.setCurrentItem(i, false);
            assertEquals(color(i), shown(pager));
        }
        Uri saved = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The shadow resolver hands the app this stream for the URI, so the test captures the
        // bytes the app writes.
        shadowOf(walls.getContentResolver()).registerOutputStream(saved, jpeg);
        walls.findViewById(R.id.image_wallpaper).performClick();
        Intent attach = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(saved, attach.getData());
        // 0xD8 is the second byte of a JPEG start-of-image marker.
        assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
        Bitmap shared = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // The loop left the pager on page 9. The delta of 2 allows for JPEG's lossy encoding.
        assertEquals(Color.red(color(9)), Color.red(shared.getPixel(45, 80)), 2);
        walls.findViewById(R.id.back_btn).performClick();
        assertTrue(walls.isFinishing());
    }

    @Test
    public void profilePictureIsPickedCroppedShownAndRemoved() throws Exception {
        grantAll();
        click(settings(), "KEY_SECURITY");
        click((PreferenceFragment) next(SecurityManageActivity.class).getFragmentManager().findFragmentById(R.id.fragment_security), "KEY_SET_PROFILE");
        SetProfilePicActivity profile = next(SetProfilePicActivity.class);
        ImageView image = profile.findViewById(R.id.image_profile);
        // With no profile saved, the menu has the single item "Set New Profile", and index 0
        // starts the gallery pick.
        assertEquals("Set New Profile;", menu(image, 0));
        Intent gallery = started();
        Uri picked = Uri.parse("content://gallery/7");
        byte[] png = "picked".getBytes();
        // Registering an input stream for the picked URI gives the app these bytes when it reads
        // the gallery result.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent must point at a local file holding exactly the picked bytes.
        assertArrayEquals(png, Files.readAllBytes(Paths.get(crop.getData().getPath())));
        // A plain white bitmap in the "data" extra stands as the crop result, so white at the
        // centre proves it was saved and shown.
        Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.WHITE);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        File saved = UserPreferenceManager.getUserProfile();
        assertNotNull(saved);
        assertEquals(Color.WHITE, pixel(image));
        // The password flag is set before lock() builds the view; that view must then show the
        // saved picture on page_three.
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Has_Password, true);
        assertEquals(Color.WHITE, pixel(((View) lock().getParent()).findViewById(R.id.page_three).findViewById(R.id.image_profile)));
        // With a profile saved the menu has two items, and index 1 removes the profile, its file
        // and the shown bitmap.
        assertEquals("Change Profile;Remove Profile;", menu(image, 1));
        assertNull(UserPreferenceManager.getUserProfile());
        assertFalse(saved.exists());
        assertNotEquals(Color.WHITE, pixel(image));
        // Cancelling the gallery pick only shows a "Canceled" toast.
        menu(image, 0);
        shadowOf(profile).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyLoadsItsPage() throws Exception {
        grantAll();
        click(settings(), "KEY_PRIVACY_POLICY");
        WebView web = next(PrivacyPolicyActivity.class).findViewById(R.id.web);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        // open() throws IOException if the page is not in the assets, so the loaded URL is backed
        // by a real file.
        app.getAssets().open("privacy.html").close();
    }

    @Test
    public void aWallpaperThatCantBeWrittenLeavesNoImageBehind() {
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Every write throws, so saving the wallpaper fails partway.
        shadowOf(app.getContentResolver()).registerOutputStream(uri, new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("No space left"); }
        });
        // The failed save gives null and deletes the row it had inserted, which is the first
        // delete statement recorded.
        assertNull(Wallpaper.getSavedUri(app, R.drawable.wallpaper_2));
        assertEquals(uri, shadowOf(app.getContentResolver()).getDeleteStatements().get(0).getUri());
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent so its extras and data reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private PreferenceFragment settings() {
        Robolectric.buildActivity(HomeScreenActivity.class).setup().get().findViewById(R.id.setting_btn).performClick();
        return (PreferenceFragment) next(ManageSettingActivity.class).getFragmentManager().findFragmentById(R.id.fragment_settings);
    }

    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // The listener is called directly, with no click through the UI; a preference without one
        // throws NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static Preference change(PreferenceFragment fragment, String key, Object value) {
        Preference preference = fragment.findPreference(key);
        // The listener must return true, or the change would be refused.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        return preference;
    }

    /** The lock screen as the lock service shows it. */
    private TitliView lock() {
        LiveLockScreen screen = (LiveLockScreen) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LiveLockScreen.class}, (p, m, a) -> null);
        return LiveLockMainView.getInstance().initView(app, screen).findViewById(R.id.image_lock_background);
    }

    /** Taps the image, clicks item index of its menu; returns the titles. */
    private static String menu(ImageView image, int index) {
        image.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        String titles = "";
        for (int i = 0; i < menu.size(); i++)
            titles += menu.getItem(i).getTitle() + ";";
        // The titles are read before the item is clicked, so the return value describes the menu
        // as it was when it opened.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(index));
        return titles;
    }

    private static int pixel(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Returns the centre pixel; the image must hold a BitmapDrawable or the cast throws.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private int color(int page) {
        // Returns the top-left pixel of the page's drawable resource, the value each shown page is
        // compared with.
        return BitmapFactory.decodeResource(app.getResources(), WallpaperOnScreenActivity.wallpaper[page]).getPixel(0, 0);
    }

    /** The current page's pixel, once Glide has loaded it. */
    private static int shown(ViewPager pager) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about five seconds), calling idle() each round
        // before looking.
        for (int t = 0; t < 250; t++, Thread.sleep(20)) {
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView wall = pager.getChildAt(i).findViewById(R.id.wall);
                // The current page is the child whose left edge equals the pager's scroll
                // position. Neighbouring pages are skipped, and so is any page whose drawable is
                // still null.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX() && wall.getDrawable() != null)
                    return pixel(wall);
            }
        }
        // After the timeout it returns 0, so the caller's assertEquals fails unless the expected
        // colour is itself 0.
        return 0;
    }

}
