/*
 * Hosts the main settings screen: the activity inflates activity_setting, shows a permanent ad and
 * a help button, and gives the title bar its title. Its nested PrefsSettingsFragment links each
 * entry from xml_livelock_setting to an action: opening other screens, share, rate or ad calls on
 * the hosting AdChamberActivity, a preview request to LiveLockServices, or the system security
 * settings. When a passcode exists, opening security management first goes through
 * PasswordActivity verification, and the fragment's onActivityResult continues to
 * SecurityManageActivity on success.
 */
package com.dorsario.live.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.live.lockscreen.lockservice.LiveLockServices;

public class ManageSettingActivity extends AdChamberActivity {
	

	public void onArrowBack(View v) {
		finish();
	}

	/**
	 * Receives results for requests started by the activity itself, such as HelpActivity from the
	 * instruction button with request code 0, and calls shouldShowAd on each return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shouldShowAd();
	}

	public static class PrefsSettingsFragment  extends PreferenceFragment implements IMyPrefKeys
	{
		/**
		 * Request code for the PasswordActivity verification run; onActivityResult matches it to
		 * continue into SecurityManageActivity.
		 */
		public final int REQUEST_VERIFY_OPEN_SECURITY = 12;
		public final int REQUEST_OPEN_NOTIFICATIONSETTINGS = 18;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.xml_livelock_setting);

			Preference sharePref = findPreference(Key_Share_Btn);
			Preference wallunpaperPref = findPreference(Key_set_wallpaper);
			Preference ratePref = findPreference(Key_Rate_Btn);
			Preference morePref = findPreference(Key_MoreApp_Btn);
			Preference privacypolicyPref = findPreference(Key_Privacy_Policy);

			// The cast requires "KEY_LEAVES_QUNTITY" to be a ListPreference whose stored value is
			// an index into leaves_entries. This entry, previewPref, quickUnlockPref and
			// systemlockpref are used without a null check, so the XML must define them.
			ListPreference leavesPref = (ListPreference) findPreference("KEY_LEAVES_QUNTITY");
			Preference securityPref = findPreference(Key_Security);
			Preference previewPref = findPreference(Key_Preview_Lockscreen);

			String value = leavesPref.getValue();

			// The summary shows the label rather than the raw index; for example, a stored "2" is
			// shown as leaves_entries[2].
			leavesPref.setSummary(getValue(value));

			leavesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is the index string about to be saved. Its label becomes the
					// summary, and returning true lets the preference store it.
					String values = getValue(newValue.toString());
					preference.setSummary(values);

					return true;
				}
			});

			if (privacypolicyPref != null) {
				privacypolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivityForResult(new Intent(getActivity(), PrivacyPolicyActivity.class), 0);
						return true;
					}
				});
			}
			if (wallunpaperPref != null) {
				wallunpaperPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivityForResult(new Intent(getActivity(), WallpaperOnScreenActivity.class), 0);
						return true;
					}
				});
			}
			if (sharePref != null) {
				sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						((AdChamberActivity) getActivity()).onShareApp();
						return true;
					}
				});
			}
			if (ratePref != null) {
				ratePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						((AdChamberActivity) getActivity()).onRateApp();
						return true;
					}
				});
			}
			if (morePref != null) {
				morePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						((AdChamberActivity) getActivity()).permanentShowAd();
						return true;
					}
				});
			}
			previewPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Asks LiveLockServices to show a lock screen preview through the PREVIEW
					// action. Returning false leaves the preference's default click handling in
					// place.
					getActivity().startService(new Intent(getActivity(), LiveLockServices.class).setAction("com.dorsario.live.lockscreen.LockerService.PREVIEW"));

					return false;
				}
			});
			Preference quickUnlockPref = findPreference(Key_Quick_Unlock);
			quickUnlockPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Compares the string form of newValue, so a Boolean true matches "true". The
					// hint toast appears only when the option is switched on, and returning true
					// always accepts the change.
					Log.e("value", newValue.toString());
					if (newValue.toString().equals("true")){
						Toast.makeText(getActivity(), "VOLUME KEY double pressed will unlock screen", Toast.LENGTH_LONG).show();
					}
					return true;
				}
			});
			if (securityPref != null) {
				securityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						// With Key_Has_Password set, the user must verify in PasswordActivity
						// first. Because verify_n_create is false, a correct entry simply returns
						// RESULT_OK, which onActivityResult handles. Without a passcode,
						// SecurityManageActivity opens directly with request code 3, whose result
						// is not checked here.
						if (UserPreferenceManager.getBoolean(Key_Has_Password, false)) {
							startActivityForResult(new Intent(getActivity(), PasswordActivity.class).putExtra("verify_n_create", false), REQUEST_VERIFY_OPEN_SECURITY);
							return false;
						}

						startActivityForResult(new Intent(getActivity(), SecurityManageActivity.class), 3);
						return true;
					}
				});
			}
			Preference systemlockpref = findPreference(Key_System_Lockdscreen);
			systemlockpref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Any exception from opening the system security settings is swallowed. The
					// toast is reached only if startActivity did not throw.
					try {

						Intent	settintgsIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
						startActivity(settintgsIntent);

						Toast.makeText(getActivity(), "Set Screen Lock \"NONE\" to avoid multiple lock", Toast.LENGTH_LONG).show();
					} catch (Exception e) {

					}
					return false;
				}
			});

		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a successful verification opens SecurityManageActivity; a cancelled or wrong
			// attempt leaves the user on this screen.
			if (requestCode == REQUEST_VERIFY_OPEN_SECURITY && resultCode == Activity.RESULT_OK) {
				startActivityForResult(new Intent(getActivity(), SecurityManageActivity.class), 3);
			}
		}

		/**
		 * Maps a stored index string to its label in leaves_entries; for example, "1" gives the
		 * second entry. On a non-numeric value, an out-of-range index or any other exception, the
		 * input string is returned unchanged.
		 */
		private String getValue(String value) {

			try {
				int values = Integer.parseInt(value);
				String[] qinity = getActivity().getResources().getStringArray(R.array.leaves_entries);
				value = qinity[values];
			} catch (Exception e) {

			}
			return value;
		}

		@Override
		public void onResume() {
			super.onResume();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		final ImageButton Instruction_button = findViewById(R.id.instruction_btn);

		inIt();
		permanentShowAd();

		// The title is set only when the layout contains tv_actionbar.
		if (findViewById(R.id.tv_actionbar) != null) {
			((TextView) findViewById(R.id.tv_actionbar)).setText(getTitle());
		}

		Instruction_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManageSettingActivity.this,
						HelpActivity.class);
				startActivityForResult(intent, 0);
			}
		});

	}

	/**
	 * Returns this activity through the hook that AdChamberActivity declares.
	 */
	@Override
	Activity getmyactivity() {
		return this;
	}


}
