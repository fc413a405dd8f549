package com.rensarix.nativereflect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.rensarix.nativereflect.activity.HomeActivity;
import com.rensarix.nativereflect.activity.SelectDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    static Intent launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Before
    public void freshApp() throws Exception {
        ScreensTest.freshApp();
    }

    @Test
    public void firstLaunchOpensDeviceSelectionThenHome() {
        Intent first = launch();
        assertEquals(SelectDeviceActivity.class.getName(), first.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(SelectDeviceActivity.class, first).setup().get();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
