/*
 * Holds fixed string constants that act as keys for the app's settings and actions, such as
 * wallpaper, passcode, vibration, sound and lockscreen options, with no methods or state.
 */
package com.dorsario.live.lockscreen;

/**
 * Interface fields are implicitly public static final, so any class implementing this interface
 * can use these keys without qualification.
 */
public interface IMyPrefKeys {
    String Key_Wallpaper_index = "KEY_INDEX_WALLPAPER";
    String Key_set_wallpaper = "KEY_WALLPAPER_SET";
    String KEY_Set_Profile = "KEY_SET_PROFILE";
    String Key_Has_Password = "ENABLE_PASSCODE";
    String Key_Change_Passcode = "KEY_CHANGE_PASSCODE";
    String Key_Has_Vibration = "KEY_ENABLE_VIBRATION";
    String Key_Has_Sound = "KEY_ENABLE_SOUND";
    String Key_Security = "KEY_SECURITY";
    String Key_Privacy_Policy = "KEY_PRIVACY_POLICY";
    String Key_Share_Btn = "KEY_SHARE_APP";
    String Key_Rate_Btn = "KEY_RATE_APP";
    String Key_MoreApp_Btn = "KEY_MORE_APP";
    /**
     * Unlike the other values here, this one keeps the constant's mixed case; all values in the
     * interface are distinct.
     */
    String Key_Enable_Profile = "Key_Enable_Profile";
    String Key_Enable_LockScreen = "KEY_ENABLE_LOCKSCREEN";
    String Key_System_Lockdscreen = "KEY_SYSTEM_LOCKDSCREEN";
    String Key_Preview_Lockscreen = "KEY_PREVIEW_LOCKSCREEN";
    String Key_Keyboard_Random = "RANDOM_KEYBOARD";
    String Key_Quick_Unlock = "KEY_QUICK_UNLOCK";

}
