/*
 * Replays the app's first launch in Robolectric: grants the four runtime permissions on the
 * application's shadow, fully sets up WelcomeActivity and returns the Intent it started next, or
 * null when none.
 */
package com.rensarix.nativereflect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start as its user makes it: the launcher activity, the four permissions granted at the prompt. */
class AppStart {
    static Intent launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so a start the welcome screen posts is
        // recorded before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(welcome).getNextStartedActivity();
    }
}
