package com.dorsario.live.lockscreen;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        HomeScreenActivity a = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.locker_main_btn));
        Robolectric.buildActivity(ManageSettingActivity.class).setup();
        Robolectric.buildActivity(SecurityManageActivity.class).setup();
        Robolectric.buildActivity(PasswordActivity.class).setup();
        Robolectric.buildActivity(SetProfilePicActivity.class).setup();
        Robolectric.buildActivity(WallpaperOnScreenActivity.class).setup();
        Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        Robolectric.buildActivity(HelpActivity.class).setup();
        Robolectric.buildActivity(InstructionActivity.class).setup();
    }
}
