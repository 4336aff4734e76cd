/*
 * Robolectric tests for the launcher's splash screen, built from the launch intent the manifest
 * declares. Offline, the splash starts the home screen and finishes exactly at the 2-second mark.
 * Pressing back and destroying the splash during that delay stops any later start or dialog. With
 * the network left at Robolectric's default, a progress dialog appears at 2 seconds and is
 * dismissed when the ad SDK reports an error. Only then is the home screen opened.
 */
package com.pelbevia.moonphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.pelbevia.moonphotoeditor.Activity.SplashAcitivy;
import com.pelbevia.moonphotoeditor.MainApps.StartAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Set by launch() so a test can drive the splash through pause, stop and destroy; it is null
     * before the first launch.
     */
    private ActivityController<SplashAcitivy> controller;

    private Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms the manifest's launcher entry resolves to the splash activity before the test
        // builds it.
        assertEquals(SplashAcitivy.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(SplashAcitivy.class, launcher).setup();
        return controller.get();
    }

    /**
     * Asserts two things: the next queued start targets StartAppActivity, and the splash is
     * finishing.
     */
    private void assertOpensStart(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineOpensStartAfterTwoSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = launch();
        // Advancing the looper 1900 ms and then 100 ms more pins the start to the 2000 ms mark:
        // nothing starts before it, and the start is queued once it is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpensStart(splash);
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        Activity splash = launch();
        splash.onBackPressed();
        // Tears the activity down after back. The 3 s idle then runs past the 2 s delay, so any
        // pending start or dialog would have appeared.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlineShowsAdsLoadingThenOpensStartOnAdError() {
        // Unlike the offline test, the connectivity shadow is left untouched here.
        Activity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ads Loading....", shadowOf(dialog).getMessage().toString());
        // The splash must stay alive while the ad loads; it only finishes after the error at 500
        // ms.
        assertFalse(splash.isFinishing());

        // The Audience Network SDK answers onError here, 500 ms after loadAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        assertOpensStart(splash);
    }
}
