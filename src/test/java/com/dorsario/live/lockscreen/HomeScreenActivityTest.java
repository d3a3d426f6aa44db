/*
 * Drives HomeScreenActivity under Robolectric and checks what it leaves behind: the lock toggle's
 * image, the services it starts, the broadcasts it sends, the dialogs it shows and the activities
 * it launches. Each test builds the activity through its full setup with start(), after calling
 * grantAll() or writing preferences where a test needs them, and then reads the results through
 * Robolectric shadows. The helpers read the application's recorded intents, so tests clear those
 * records when an earlier step could already match. The last test works the shared database
 * manager directly, counting opens against closes and racing two threads on its open.
 */
package com.dorsario.live.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.appnext.base.a.a.DatabaseManager;
import com.dorsario.live.lockscreen.lockservice.ScreenCallRecieverServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenActivityTest extends AppTest {

    private HomeScreenActivity start() {
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    private static int lockImage(HomeScreenActivity home) {
        // The resource id the drawable was created from tells which lock image is shown, such as
        // lock1 when the lock is on.
        return shadowOf(((ImageView) home.findViewById(R.id.locker_main_btn)).getDrawable()).getCreatedFromResId();
    }

    private String startedService() {
        // getNextStartedService removes the intent it returns, so each call reports the next
        // service started, or null once none is left.
        Intent service = shadowOf(app).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    private boolean broadcastSent(String action) {
        // Scans every broadcast recorded since the last clear, not just the latest, so the action
        // is found even when other broadcasts follow it.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()))
                return true;
        }
        return false;
    }

    @Test
    public void startsWithTheLockOn() {
        grantAll();
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Enable_LockScreen, true);
        HomeScreenActivity home = start();
        assertEquals(R.drawable.lock1, lockImage(home));
        assertEquals(ScreenCallRecieverServices.class.getName(), startedService());
    }

    @Test
    public void asksForMissingPermissionsThenForDrawingOverApps() {
        HomeScreenActivity home = start();
        // With nothing granted, the activity asks for three permissions in one request and, on a
        // first launch, also opens InstructionActivity.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        assertEquals(InstructionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Granting in the shadow and reporting all three as granted in the callback together stand
        // for the user accepting the system prompt; only then does the overlay dialog appear.
        shadowOf(app).grantPermissions(asked);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(33331, asked, granted);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need \"Draw over other Apps\" Permission", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posted to the main looper before the started activity is
        // read.
        idle();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void permissionsRefusedForGoodOpenTheAppSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        // Marking the permissions as already asked makes the refusal look permanent, so the
        // activity offers the app's settings page instead of asking again.
        HomeScreenActivity.PermissionHelper.firstTimeAskingPermission(false);
        HomeScreenActivity home = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Requires Permission!!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void lockToggleTurnsTheLockOnAndOff() {
        grantAll();
        HomeScreenActivity home = start();
        // The launch may already have started services, so clearing them makes startedService
        // report only what the toggle's click starts.
        shadowOf(app).clearStartedServices();
        ImageView toggle = home.findViewById(R.id.locker_main_btn);

        toggle.performClick();
        idle();
        assertTrue(UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen, false));
        assertEquals(ScreenCallRecieverServices.class.getName(), startedService());
        assertTrue(broadcastSent("com.dorsario.live.lockscreen.ScreenRecieverService.ENABLE"));
        // Turning the lock on plays a frame animation whose first frame is lock30, the same image
        // PasscodeTest expects once the lock is off.
        AnimationDrawable animation = (AnimationDrawable) toggle.getDrawable();
        assertTrue(animation.isRunning());
        assertEquals(R.drawable.lock30, shadowOf(animation.getFrame(0)).getCreatedFromResId());

        // The ENABLE broadcast is still recorded, so it is cleared to keep broadcastSent from
        // matching it when DISABLE is checked.
        shadowOf(app).clearBroadcastIntents();
        toggle.performClick();
        assertFalse(UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen, true));
        assertTrue(broadcastSent("com.dorsario.live.lockscreen.ScreenRecieverService.DISABLE"));
    }

    @Test
    public void turningOffAPasscodedLockAsksForThePasscode() {
        grantAll();
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Enable_LockScreen, true);
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Has_Password, true);
        HomeScreenActivity home = start();
        home.findViewById(R.id.locker_main_btn).performClick();
        // The lock stays on until PasswordActivity returns; verify_n_create false is the same
        // extra PasscodeTest uses to open a check of the stored passcode.
        Intent verify = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), verify.getComponent().getClassName());
        assertFalse(verify.getBooleanExtra("verify_n_create", true));
        assertTrue(UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen, false));
    }

    @Test
    public void shareRateAndExit() {
        grantAll();
        HomeScreenActivity home = start();
        home.findViewById(R.id.share_app).performClick();
        // Sharing goes through the system chooser, started for result, and the real share intent
        // travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Live Lock Screen"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dorsario.live.lockscreen"));

        home.findViewById(R.id.rate_app).performClick();
        // Rating opens the store's details page for this package through its market URI.
        assertEquals("market://details?id=com.dorsario.live.lockscreen", shadowOf(home).getNextStartedActivity().getDataString());

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(exit).getTitle().toString());
        // The exit dialog's negative button is the one that finishes the activity.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void moreAppsShowsAdsInTurn() {
        grantAll();
        HomeScreenActivity home = start();
        // Clearing the log drops the lines written during setup, so only the six clicks' lines are
        // compared.
        ShadowLog.clear();
        for (int i = 0; i < 6; i++) {
            home.findViewById(R.id.more_app).performClick();
        }
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStub")) {
            shown.add(item.msg);
        }
        // Six clicks log six lines: the fourth and fifth name the same ad, and the sixth repeats
        // the first, so the rotation wraps after five clicks.
        assertEquals(List.of("StartApp ad shown", "Appnext interstitial shown", "Appnext full screen video shown",
                "AppBrain interstitial shown", "AppBrain interstitial shown", "StartApp ad shown"), shown);
    }

    @Test
    public void appnextDatabaseClosesAtTheLastClose() throws Exception {
        start();
        // While open, openDatabase returns the same instance, and each open needs its own close:
        // after two opens, the first close leaves the database open and the second closes it.
        SQLiteDatabase first = DatabaseManager.getInstance().openDatabase();
        assertSame(first, DatabaseManager.getInstance().openDatabase());
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(first.isOpen());
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(first.isOpen());
        // two threads open it at once, the first still inside the helper: both get the one open database
        SQLiteDatabase[] opened = new SQLiteDatabase[2];
        Thread[] threads = new Thread[2];
        // While the test holds dbHelper's monitor, a thread that needs that monitor blocks, so
        // both threads pile up and only proceed once this block ends.
        synchronized (field(DatabaseManager.getInstance(), "dbHelper")) {
            for (int i = 0; i < 2; i++) {
                int n = i;
                threads[i] = new Thread(() -> opened[n] = DatabaseManager.getInstance().openDatabase());
                threads[i].start();
                // Spins until the new thread is BLOCKED or has ended before starting the next; the
                // isAlive check ends the loop if a thread finishes without ever blocking.
                while (threads[i].isAlive() && threads[i].getState() != Thread.State.BLOCKED)
                    Thread.yield();
            }
        }
        // join also makes each thread's write into opened visible here before the checks.
        for (Thread thread : threads)
            thread.join();
        assertTrue(opened[1].isOpen());
        assertSame(opened[0], opened[1]);
    }
}
