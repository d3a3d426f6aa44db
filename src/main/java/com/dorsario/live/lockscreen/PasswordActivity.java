/*
 * Runs a PasscodeLockLayout in create or verify mode and reports the outcome to the caller through
 * setResult. onCreate picks the mode from the launching intent. A "length" extra creates a
 * passcode of that length and returns the length on success. When no recovery password is saved,
 * the layout opens in plain create mode. A "verify_n_create" extra verifies, and when it is true
 * the layout switches to creating a new passcode after a correct entry. The listener vibrates on
 * each dot and on a wrong code in verify mode, subject to the vibration preference.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.dorsario.live.lockscreen.lockerview.PasscodeLockLayout;
import com.dorsario.live.lockscreen.lockerview.PasscodeLockLayout.IPassWordListener;
import com.dorsario.live.lockscreen.lockerview.PasscodeLockLayout.MODE;

public class PasswordActivity extends AdChamberActivity {

	private PasscodeLockLayout mPassWordLayout;
	private boolean createPassNew = false;

	public void onArrowBack(View v) {
		finish();
	}

	

	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(0, 0);
	}

	/**
	 * -1 means no length was requested; the value changes only when the "length" extra is present.
	 */
	int passLength = -1;
	private IPassWordListener mPassWordListener = new IPassWordListener() {

		@Override
		public void onPasscodeWrong(MODE modee) {
			if (modee == MODE.MODE_VERIFY) {

				vibrationStart(100l);
			}
		}

		@Override
		public void onPasscodeSuccess(MODE modee) {

			// In the change-passcode flow the first success is only the verification. The layout
			// switches to create mode with the saved length, and the activity stays open instead
			// of returning a result.
			if (createPassNew && modee == MODE.MODE_VERIFY) {
				((TextView) findViewById(R.id.tv_actionbar)).setText("Create New Passcode");
				mPassWordLayout.createModeswitch(UserPreferenceManager.getPassWordLengthValue());
			} else if (passLength > 0) {

				Intent intent = new Intent();
				intent.putExtra("length", passLength);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				setResult(RESULT_OK);
				finish();
			}

		}

		@Override
		public void onPasscodeCancel() {
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onPasscodeDot(MODE modee) {
			if (modee == MODE.MODE_VERIFY) {
				vibrationStart(50l);
			}
		}
	};

	public void vibrationStart(long duration) {
		// Vibration is on by default and is skipped only when Key_Has_Vibration is stored as
		// false.
		if (!UserPreferenceManager.getBoolean(IMyPrefKeys.Key_Has_Vibration,
				true)) {
			return;
		}
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (v.hasVibrator()) {
			v.vibrate(duration);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		inIt();
		shouldShowAd();

		mPassWordLayout = findViewById(R.id.passwordlock_layout);
		mPassWordLayout.setListener(mPassWordListener);

		// The checks run in order, so a "length" extra takes precedence over the saved-password
		// and verify checks. With a saved password and neither extra, init is not called here.
		if (getIntent().hasExtra("length")) {
			passLength = getIntent().getIntExtra("length", 4);

			mPassWordLayout.init(MODE.MODE_CREATE, passLength);
			((TextView) findViewById(R.id.tv_actionbar)).setText("Create New Passcode");

		} else if (UserPreferenceManager
				.RecoveryPasswordGet() == null) {
			mPassWordLayout.init(MODE.MODE_CREATE);
			((TextView) findViewById(R.id.tv_actionbar)).setText("Create New Passcode");

		} else if (getIntent().hasExtra("verify_n_create")) {
			createPassNew = getIntent().getBooleanExtra("verify_n_create",	false);
			mPassWordLayout.init(MODE.MODE_VERIFY);
			((TextView) findViewById(R.id.tv_actionbar)).setText("Verify Passcode");

		}

	}

	@Override
	Activity getmyactivity() {
		return this;
	}
}
