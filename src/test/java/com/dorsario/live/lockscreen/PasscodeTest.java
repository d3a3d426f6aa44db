/*
 * Checks that passcodes are created, changed, given a length and verified through the settings
 * screens and PasswordActivity, and also tests PasscodeLockLayout on its own with a listener that
 * records its calls. A flow opens SecurityManageActivity or another screen and clicks a preference
 * row. open() then builds the PasswordActivity from the intent that screen started for result,
 * enter() types whole entries on its keypad, and giveBack() hands the finished activity's result
 * back to the caller. The security and started fields carry the current fragment and that intent
 * between these helpers, so security() and open() must run before any step that reads them.
 */
package com.dorsario.live.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsario.live.lockscreen.lockerview.PasscodeLockLayout;
import com.dorsario.live.lockscreen.lockerview.PasscodeLockLayout.MODE;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PasscodeTest extends AppTest {

    private PreferenceFragment security;
    private Intent started;

    @Test
    public void tickingPasscodeCreatesOne() {
        CheckBoxPreference box = (CheckBoxPreference) security().findPreference("ENABLE_PASSCODE");
        click(security, "ENABLE_PASSCODE");
        PasswordActivity password = open(security.getActivity());
        // A confirmation that differs from the first entry keeps the activity open and stores
        // nothing; the matching pair then finishes it.
        enter(password, "1234", "4321");
        assertFalse(password.isFinishing());
        assertNull(UserPreferenceManager.RecoveryPasswordGet(4));
        enter(password, "1234", "1234");
        // The checkbox is ticked and Key_Has_Password set only after the result reaches the
        // settings screen.
        giveBack(security.getActivity(), password);
        assertTrue(box.isChecked());
        assertTrue(UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Password, false));
        assertEquals("1234", UserPreferenceManager.RecoveryPasswordGet(4));
    }

    @Test
    public void changingPasscodeVerifiesTheOldOneThenCreatesANewOne() {
        UserPreferenceManager.RecoveryPasswordSave("1234", 4);
        click(security(), "KEY_CHANGE_PASSCODE");
        PasswordActivity password = open(security.getActivity());
        // Changing takes three entries: the old passcode, then the new one twice.
        enter(password, "1234", "5678", "5678");
        giveBack(security.getActivity(), password);
        // Afterwards the old passcode is refused and the new one accepted.
        verifyRejectsThenAccepts("1234", "5678");
    }

    @Test
    public void choosingSixDigitsCreatesASixDigitPasscode() {
        click(security(), "KEY_PASSCODE_LENGTH");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        PasswordActivity password = open(security.getActivity());
        assertEquals(6, started.getIntExtra("length", 0));
        enter(password, "123456", "123456");
        giveBack(security.getActivity(), password);
        ListPreference length = (ListPreference) security.findPreference("KEY_PASSCODE_LENGTH");
        // The preference stores "6" and shows "6 Digit" as its summary.
        assertEquals("6", length.getValue());
        assertEquals("6 Digit", length.getSummary());
        // On a six-digit keypad, "1234" fills only four places and leaves the activity open; "56"
        // completes 123456, which matches and returns RESULT_OK.
        verifyRejectsThenAccepts("1234", "56");
    }

    @Test
    public void openingSecurityAndTurningTheLockOffAskForThePasscode() {
        UserPreferenceManager.RecoveryPasswordSave("1234", 4);
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Has_Password, true);
        ManageSettingActivity settings = Robolectric.buildActivity(ManageSettingActivity.class).setup().get();
        click((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_settings), "KEY_SECURITY");
        // The security screen opens only after the stored passcode is verified, with 4321 refused
        // first.
        verifyWrongThenRight(settings);
        assertEquals(SecurityManageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        grantAll();
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Enable_LockScreen, true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Turning the lock off from the home screen also waits for the passcode; after it the lock
        // is off and the toggle shows lock30.
        home.findViewById(R.id.locker_main_btn).performClick();
        verifyWrongThenRight(home);
        assertFalse(UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Enable_LockScreen, true));
        assertEquals(R.drawable.lock30, shadowOf(((ImageView) home.findViewById(R.id.locker_main_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteAndAWrongEntryClearWhatWasTyped() {
        UserPreferenceManager.RecoveryPasswordSave("1234", 4);
        StringBuilder calls = new StringBuilder();
        PasscodeLockLayout layout = layout(calls);
        layout.init(MODE.MODE_VERIFY);
        type(layout, "129");
        layout.findViewById(R.id.key_delete).performClick();
        type(layout, "3");
        // Typing 1, 2, 9, then delete and 3 leaves 123 typed, three of four places, which the dots
        // text must reflect.
        assertEquals("\u25CF\u25CF\u25CF\u25CB", ((TextView) layout.findViewById(R.id.txt_dots)).getText().toString());
        type(layout, "4");
        type(layout, "0000");
        type(layout, "1234");
        // Trace: 1, 2, 9 and 3 give four dots and 4 a fifth, completing 1234 for S; 0000 gives
        // four dots and W; 1234 gives four more and S; delete adds no dot.
        assertEquals(".....S(VERIFY)....W(VERIFY)....S(VERIFY)", calls.toString().replace("MODE_", ""));
    }

    @Test
    public void lockOutAndDisabledKeysTypeNothingButCancelWorks() {
        UserPreferenceManager.RecoveryPasswordSave("1234", 4);
        StringBuilder calls = new StringBuilder();
        PasscodeLockLayout layout = layout(calls);
        assertFalse(layout.initProfileImageSet(true));
        layout.init(MODE.MODE_VERIFY);
        type(layout, "12");
        // In MODE_WAIT keys type nothing, and they type nothing while the layout is disabled
        // either.
        layout.ModeNewSet(MODE.MODE_WAIT);
        type(layout, "1234");
        layout.ModeNewSet(MODE.MODE_VERIFY);
        layout.setEnable(false);
        type(layout, "1234");
        layout.setEnable(true);
        // Cancel calls onPasscodeCancel and clears the 12 typed earlier, so the next 1234 is
        // complete on its own and succeeds.
        layout.findViewById(R.id.key_cancel).performClick();
        type(layout, "1234");
        // Trace: two dots for 12, nothing while waiting or disabled, C for cancel, then four dots
        // and S for 1234.
        assertEquals("..C....S(MODE_VERIFY)", calls.toString());
    }

    private PreferenceFragment security() {
        SecurityManageActivity activity = Robolectric.buildActivity(SecurityManageActivity.class).setup().get();
        // idle runs the work the activity posted to the main looper before the fragment is read.
        idle();
        return security = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_security);
    }

    /** Taps the preference's row in the fragment's list, as a user does. */
    private static void click(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched to the preference by identity, and the click goes through the list
            // as a tap would, reaching the preference's click handling.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key))
                list.performItemClick(null, i, i);
        }
        idle();
    }

    private PasswordActivity open(Activity from) {
        // The intent is kept in started so giveBack can answer it and tests can read its extras.
        started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PasswordActivity.class, started).setup().get();
    }

    /** A new verification: the first entry leaves it open, the second (completing it) returns RESULT_OK. */
    private void verifyRejectsThenAccepts(String first, String then) {
        // Built directly with verify_n_create false, as the home screen opens it, to check the
        // stored passcode.
        PasswordActivity verify = Robolectric.buildActivity(PasswordActivity.class,
                new Intent(app, PasswordActivity.class).putExtra("verify_n_create", false)).setup().get();
        enter(verify, first);
        assertFalse(verify.isFinishing());
        enter(verify, then);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    private static void enter(PasswordActivity password, String... entries) {
        for (String entry : entries)
            type(password.findViewById(R.id.passwordlock_layout), entry);
    }

    private void giveBack(Activity from, PasswordActivity password) {
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        // receiveResult delivers the result to the caller's onActivityResult, as the system would
        // once PasswordActivity finishes.
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, shadowOf(password).getResultIntent());
        idle();
    }

    private void verifyWrongThenRight(Activity from) {
        PasswordActivity password = open(from);
        assertFalse(started.getBooleanExtra("verify_n_create", true));
        enter(password, "4321");
        assertFalse(password.isFinishing());
        enter(password, "1234");
        giveBack(from, password);
    }

    private PasscodeLockLayout layout(final StringBuilder calls) {
        PasscodeLockLayout layout = new PasscodeLockLayout(app);
        // Each callback appends one mark: a dot per accepted key, W or S with the mode for a
        // complete wrong or right entry, and C for cancel.
        layout.setListener(new PasscodeLockLayout.IPassWordListener() {
            public void onPasscodeWrong(MODE mode) { calls.append("W(" + mode + ")"); }
            public void onPasscodeSuccess(MODE mode) { calls.append("S(" + mode + ")"); }
            public void onPasscodeCancel() { calls.append("C"); }
            public void onPasscodeDot(MODE mode) { calls.append("."); }
        });
        return layout;
    }
}
