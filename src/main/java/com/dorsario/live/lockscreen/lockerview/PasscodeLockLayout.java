/*
 * Shows a numeric keypad with a row of dots and turns key presses into passcode checks. In verify
 * mode a full entry is compared with the stored passcode for the current length. In create mode
 * the passcode is asked for twice and saved only when both entries match; in wait mode digits and
 * delete are ignored. Results go to the listener, and callers start a round with init or
 * ModeNewSet, which clears any partial entry.
 */
package com.dorsario.live.lockscreen.lockerview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.live.lockscreen.R;
import com.dorsario.live.lockscreen.UserPreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PasscodeLockLayout extends FrameLayout implements View.OnClickListener {

    public enum MODE {
        MODE_CREATE, MODE_VERIFY, MODE_WAIT
    }

    public interface IPassWordListener {
        void onPasscodeWrong(MODE mode);

        void onPasscodeSuccess(MODE mode);

        void onPasscodeCancel();

        void onPasscodeDot(MODE mode);
    }

    private static final int[] KEY_IDS = new int[]{R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
            R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_0};

    private IPassWordListener mListener;
    private MODE mMode = MODE.MODE_WAIT;
    private int mLength = 4;
    private boolean mEnable = true;
    private final StringBuilder mTyped = new StringBuilder();
    private String mFirstEntry;   // in create mode, the passcode that waits for its confirmation

    private TextView mTextMsg;
    private TextView mDots;
    private ImageView mProfileImage;

    public PasscodeLockLayout(Context context) {
        this(context, null);
    }

    public PasscodeLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_passcode, this, true);
        mTextMsg = findViewById(R.id.txt_msg);
        mDots = findViewById(R.id.txt_dots);
        mProfileImage = findViewById(R.id.image_profile);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.key_delete).setOnClickListener(this);
        findViewById(R.id.key_cancel).setOnClickListener(this);
    }

    public void setListener(IPassWordListener listener) {
        mListener = listener;
    }

    public void init(MODE mode) {
        // Takes the length from the saved preference.
        init(mode, UserPreferenceManager.getPassWordLengthValue());
    }

    public void init(MODE mode, int length) {
        mLength = length;
        ModeNewSet(mode);
    }

    public void createModeswitch(int length) {
        init(MODE.MODE_CREATE, length);
    }

    public void ModeNewSet(MODE mode) {
        mMode = mode;
        mFirstEntry = null;
        mTyped.setLength(0);
        // MODE_WAIT leaves the message as it was.
        if (mode == MODE.MODE_CREATE) {
            setTextMsg("Enter New Passcode");
        } else if (mode == MODE.MODE_VERIFY) {
            setTextMsg("Enter Passcode");
        }
        showDots();
    }

    public void setTextMsg(String msg) {
        mTextMsg.setText(msg);
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /**
     * Returns true only when a profile picture file exists.
     */
    public boolean initProfileImageSet(boolean random) {
        File profile = UserPreferenceManager.getUserProfile();
        if (profile != null) {
            mProfileImage.setImageBitmap(BitmapFactory.decodeFile(profile.getAbsolutePath()));
        } else {
            mProfileImage.setImageResource(R.drawable.ic_launcher);
        }
        // Paired with KEY_IDS by index, so unshuffled keys read 1 to 9 then 0. A shuffled list
        // relabels the keys, and since onClick appends a key's own text, the digit entered follows
        // the label.
        List<String> digits = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");
        if (random) {
            Collections.shuffle(digits);
        }
        for (int i = 0; i < KEY_IDS.length; i++) {
            ((TextView) findViewById(KEY_IDS[i])).setText(digits.get(i));
        }
        return profile != null;
    }

    @Override
    public void onClick(View v) {
        // Cancel is handled before the enabled and mode checks, so it still reaches the listener
        // while input is disabled or waiting.
        if (v.getId() == R.id.key_cancel) {
            if (mListener != null)
                mListener.onPasscodeCancel();
            return;
        }
        if (!mEnable || mMode == MODE.MODE_WAIT)
            return;
        if (v.getId() == R.id.key_delete) {
            if (mTyped.length() > 0)
                mTyped.deleteCharAt(mTyped.length() - 1);
        } else if (mTyped.length() < mLength) {
            mTyped.append(((TextView) v).getText());
            if (mListener != null)
                mListener.onPasscodeDot(mMode);
            if (mTyped.length() == mLength) {
                String passcode = mTyped.toString();
                // The buffer is emptied before the check, so the dots redrawn afterwards are all
                // hollow and the next attempt starts fresh; with length 4, the fourth digit leaves
                // four hollow dots.
                mTyped.setLength(0);
                onPasscodeComplete(passcode);
            }
        }
        showDots();
    }

    private void onPasscodeComplete(String passcode) {
        if (mMode == MODE.MODE_VERIFY) {
            // Compares against the stored passcode looked up for this length.
            if (passcode.equals(UserPreferenceManager.RecoveryPasswordGet(mLength))) {
                if (mListener != null)
                    mListener.onPasscodeSuccess(MODE.MODE_VERIFY);
            } else {
                setTextMsg("Wrong Passcode, Try Again");
                if (mListener != null)
                    mListener.onPasscodeWrong(MODE.MODE_VERIFY);
            }
        } else if (mFirstEntry == null) {
            // First entry of create mode; the next complete entry must equal it.
            mFirstEntry = passcode;
            setTextMsg("Confirm Passcode");
        } else if (mFirstEntry.equals(passcode)) {
            mFirstEntry = null;
            UserPreferenceManager.RecoveryPasswordSave(passcode, mLength);
            if (mListener != null)
                mListener.onPasscodeSuccess(MODE.MODE_CREATE);
        } else {
            // A mismatch drops the first entry, so the user starts the create sequence over.
            mFirstEntry = null;
            setTextMsg("Passcodes did not match, Enter New Passcode");
            if (mListener != null)
                mListener.onPasscodeWrong(MODE.MODE_CREATE);
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mLength; i++) {
            // Filled dots for typed digits and hollow ones for the rest; length 4 with two typed
            // gives two filled, then two hollow.
            dots.append(i < mTyped.length() ? '\u25CF' : '\u25CB');
        }
        mDots.setText(dots);
    }
}
