/*
 * Starts the splash screen under Robolectric and advances the paused main looper by 1.8 s to see
 * where it routes: to login without a saved session, to home with one. A third test leaves the
 * screen before the delay ends and checks that nothing opens until it comes back.
 */
package com.telnelio.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The launcher activity routes by the saved session after 1.8 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Also proves that the app's launch intent targets SplashActivity, then returns whatever the
     * splash started after its delay, or null.
     */
    private Intent routeAfterSplash() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Setting up runs the logo animation (under a second); the screen must still be showing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutSessionOpensLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void withSavedSessionOpensHome() throws Exception {
        // A one-letter token and a user with only an id and a name are enough for the splash to
        // route home.
        TelnelioSession.saveUser(context, "t", new JSONObject().put("user_id", 3).put("name", "Mona"));
        assertEquals(MainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void leavingDuringSplashOpensNothingUntilReturn() {
        ActivityController<SplashActivity> home = Robolectric.buildActivity(SplashActivity.class).setup();
        home.pause().stop();
        // While the screen is stopped, a full 1.8 s passes without any screen being started.
        ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.restart().start().resume();
        // After resuming, another 1.8 s is enough to route, and with no session saved the target
        // is login.
        ShadowLooper.idleMainLooper(1800, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
