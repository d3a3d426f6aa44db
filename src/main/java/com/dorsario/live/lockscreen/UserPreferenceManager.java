/*
 * Wraps the app's default SharedPreferences behind static accessors for settings, recovery
 * passcodes and the profile image path. initPrif must be called with a Context before any other
 * accessor, because every getter and setter except notInitialized throws IllegalArgumentException
 * while no preferences object is held. Writes use commit, so they finish before the call returns.
 */
package com.dorsario.live.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class UserPreferenceManager implements IMyPrefKeys{


    /**
     * Created eagerly; its preferences object stays null until initPrif is called.
     */
    private static UserPreferenceManager user_instance = new UserPreferenceManager();
    private SharedPreferences mSharePreferences;

    private UserPreferenceManager() {
    }


    public static int getInt(String key, int defaultvalue) {

        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        return user_instance.mSharePreferences.getInt(key, defaultvalue);
    }


    public static void putInt(String key, int value) {


        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        // commit writes synchronously, so the next read anywhere sees the new value.
        user_instance.mSharePreferences.edit().putInt(key, value).commit();

    }


    public static boolean getBoolean(String key, boolean defaultvalue) {

        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");


        return user_instance.mSharePreferences.getBoolean(key, defaultvalue);
    }


    public static void putBoolean(String key, boolean value) {
        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        user_instance.mSharePreferences.edit().putBoolean(key, value).commit();

    }

    /**
     * Lets callers check the state first, because the other accessors throw when it is not
     * initialized.
     */
    public static boolean notInitialized() {
        return user_instance.mSharePreferences == null;
    }

    public static int getLeavesQuntityValue() {
        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        int value = 5;
        try {
            // The value is stored as a string; a missing or non-numeric value gives 5.
            value = Integer.parseInt(user_instance.mSharePreferences.getString("KEY_LEAVES_QUNTITY", "5"));
        } catch (Exception e) {
        }
        return value;
    }


    public static int getPassWordLengthValue() {
        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        int value = 4;

        try {
            // A stored "6" gives 6; a missing value gives 4, and an unparsable one also leaves 4
            // after the stack trace is printed.
            value = Integer.parseInt(user_instance.mSharePreferences.getString("KEY_PASSCODE_LENGTH", "4"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }


    public static void initPrif(Context cc) {

        // Only the first call takes effect; later calls keep the preferences from the first
        // Context.
        if (user_instance.mSharePreferences == null)
            user_instance.mSharePreferences = PreferenceManager.getDefaultSharedPreferences(cc);

    }

    public static void RecoveryPasswordSave(String pass, int type) {

        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        // One password is kept per passcode length; for example, type 4 is stored under
        // "KEY_PASSCODE_4".
        user_instance.mSharePreferences.edit().putString("KEY_PASSCODE_" + type, pass).commit();

    }

    public static String RecoveryPasswordGet(int type) {

        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        return user_instance.mSharePreferences.getString("KEY_PASSCODE_" + type, null);
    }

    public static String RecoveryPasswordGet() {

        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        // Uses the current passcode length, so with length 6 it reads "KEY_PASSCODE_6".
        return user_instance.mSharePreferences.getString("KEY_PASSCODE_" + getPassWordLengthValue(), null);
    }


    public static void saveUserProfile(String profilePath) {
        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        // The old image file is deleted before the new path is stored, so replaced images are not
        // kept; with a null path this only removes the old image.
        File profile = getUserProfile();
        if (null != profile && profile.exists()) {
            profile.delete(); //delete the existing profile image when we set new image
        }

        user_instance.mSharePreferences.edit().putString("avatar_path", profilePath).commit();

    }

    public static File getUserProfile() {
        if (user_instance.mSharePreferences == null)
            throw new IllegalArgumentException("SettingsPreference not initialized");

        // Returns null both when no path is stored and when the stored file no longer exists.
        String imgPath = user_instance.mSharePreferences.getString("avatar_path", null);
        if (imgPath != null) {
            File profile = new File(imgPath);
            if (profile.exists()) {
                return profile;
            }
        }

        return null;
    }
}
