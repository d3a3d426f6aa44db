package com.dorsario.live.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorsario.live.lockscreen.lockservice.ScreenCallRecieverServices;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeScreenActivityTest extends AppTest {

    @Test
    public void startsWithTheLockOn() {
        grantAll();
        UserPreferenceManager.putBoolean(IMyPrefKeys.Key_Enable_LockScreen, true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(R.drawable.lock1, shadowOf(((android.widget.ImageView) home.findViewById(R.id.locker_main_btn)).getDrawable()).getCreatedFromResId());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCallRecieverServices.class.getName(), service.getComponent().getClassName());
    }
}
