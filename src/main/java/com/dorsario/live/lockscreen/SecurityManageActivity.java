/*
 * Hosts the security settings screen, whose nested PrefsSecurityFragment loads
 * xml_livesecurity_setting and starts PasswordActivity whenever a change needs a passcode.
 * Enabling the passcode without a saved recovery password is rejected at first, and so is choosing
 * a length that has no passcode stored. In both cases PasswordActivity is launched instead, and
 * onActivityResult applies the change once a passcode has been created. Other entries open
 * profile-picture setup and the verify-then-create passcode change.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

public class SecurityManageActivity extends AdChamberActivity {

	public void onArrowBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);

		inIt();
		shouldShowAd();
		if (findViewById(R.id.tv_actionbar) != null) {
			((TextView) findViewById(R.id.tv_actionbar)).setText(getTitle());
		}
	}
	public static class PrefsSecurityFragment extends PreferenceFragment implements IMyPrefKeys
	{

		public final int REQUEST_CREATE_PASSCODE = 14;
		public final int REQUEST_CREATE_PASSCODE_DIGIT = 15;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// The checkbox follows the creation result: it is checked on RESULT_OK and left
			// unchecked on cancel.
			if (requestCode == REQUEST_CREATE_PASSCODE) {
				((CheckBoxPreference) findPreference(Key_Has_Password)).setChecked(resultCode == Activity.RESULT_OK);
			}
			if (requestCode == REQUEST_CREATE_PASSCODE_DIGIT && resultCode == Activity.RESULT_OK) {

				ListPreference passcodeLengthPref = (ListPreference) findPreference("KEY_PASSCODE_LENGTH");

				// Applies the length that the listener vetoed earlier. setValue does not call the
				// change listener, so no second PasswordActivity is launched. For example, a
				// returned length of 6 stores "6" and shows "6 Digit"; 4 is used if the extra is
				// absent.
				passcodeLengthPref.setValue(data.getIntExtra("length", 4) + "");

				passcodeLengthPref.setSummary(data.getIntExtra("length", 4) + " Digit");
			}

		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			view.setBackgroundColor(getResources().getColor(android.R.color.transparent));

			// Preferences are loaded only here, once the view exists, and the findPreference calls
			// in onActivityResult depend on this having run.
			addPreferencesFromResource(R.xml.xml_livesecurity_setting);

			Preference setProfilePref = findPreference(KEY_Set_Profile);
			Preference changePasscodePref = findPreference(Key_Change_Passcode);

			final ListPreference passcodeLengthPref = (ListPreference)findPreference("KEY_PASSCODE_LENGTH");
			CheckBoxPreference securityCheckPref = (CheckBoxPreference) findPreference(Key_Has_Password);

			securityCheckPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					// Switching the passcode off always goes through. Switching it on without a
					// saved recovery password is vetoed, and PasswordActivity opens with no
					// extras, which means create mode.
					if (Boolean.parseBoolean(newValue.toString())) {

						if (UserPreferenceManager.RecoveryPasswordGet() == null) {
							startActivityForResult(new Intent(getActivity(), PasswordActivity.class), REQUEST_CREATE_PASSCODE);
							return false;
						}

					}
					return true;
				}
			});
			passcodeLengthPref.setSummary(passcodeLengthPref.getValue() + " Digit");
			passcodeLengthPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is the selected entry value, for example "6". If no passcode is
					// stored for 6 digits, the change is vetoed and PasswordActivity creates one
					// of that length.
					int lengths = Integer.parseInt(newValue.toString());

					if (UserPreferenceManager.RecoveryPasswordGet(lengths) == null) {
						startActivityForResult(new Intent(getActivity(), PasswordActivity.class).putExtra("length", lengths), REQUEST_CREATE_PASSCODE_DIGIT);
						return false;
					}
					preference.setSummary(lengths + " Digit");
					return true;
				}
			});

			setProfilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(), SetProfilePicActivity.class);
					startActivity(intent);
					return false;
				}
			});

			changePasscodePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					// With verify_n_create true, PasswordActivity verifies the current passcode
					// and then switches to create mode. Request code 1 is not handled in
					// onActivityResult.
					Intent intent = new Intent(getActivity(), PasswordActivity.class).putExtra("verify_n_create", true);

					startActivityForResult(intent, 1);
					return false;
				}

			});
			
			
			
		}

	}
	@Override
	Activity getmyactivity() {
		return this;
	}

}
