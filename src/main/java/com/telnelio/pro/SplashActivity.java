package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash activity is the first screen launched by the app.
 * It shows a logo while checking whether the user is logged in.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Splash screen time in milliseconds.
     */
    private static final int SPLASH_TIME = 1800;

    private final Handler splashHandler = new Handler(Looper.getMainLooper());

    private Runnable openNextScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * setContentView connects this Java class with activity_splash.xml.
         */
        setContentView(R.layout.activity_splash);

        ImageView imgSplashLogo = findViewById(R.id.imgSplashLogo);

        Animation logoAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_logo_anim);
        // The animation runs alongside the delay. Navigation waits only on SPLASH_TIME, not on the
        // animation ending.
        imgSplashLogo.startAnimation(logoAnimation);

        /**
         * Delay process after 1.8 seconds.
         * If the user is logged in or opened as guest,
         * the app opens MainActivity.
         * Otherwise, it opens LoginActivity.
         * The delay is cancelled when the user leaves and starts again on return.
         */
        openNextScreen = () -> {
            Intent intent;

            // Also true for guests, because saveGuest sets is_logged_in. Only users who never
            // logged in, or who logged out, reach LoginActivity.
            if (TelnelioSession.isLoggedIn(this)) {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
            }

            startActivity(intent);

            /**
             * finish() closes SplashActivity completely.
             * This prevents returning back to splash screen after login or guest mode.
             */
            finish();

        };
        splashHandler.postDelayed(openNextScreen, SPLASH_TIME);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        splashHandler.postDelayed(openNextScreen, SPLASH_TIME);
    }

    @Override
    protected void onStop() {
        splashHandler.removeCallbacks(openNextScreen);
        super.onStop();
    }
}
