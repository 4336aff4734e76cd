/*
 * Robolectric tests of the home screen, each starting offline: @Before clears the active network
 * so ConnectionUtils.isConnected reports false. open builds and resumes StartAppActivity and then
 * clears intents started during startup, so each test sees only what its own actions start. Tests
 * cover the storage permission request at start and behind a rationale dialog, picking a photo and
 * handing its URI to the crop screen, the rate link and its web fallback, press-back-twice to
 * exit, and the album button after the native ad fails.
 */
package com.pelbevia.moonphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.pelbevia.moonphotoeditor.Activity.FreeCropActivity;
import com.pelbevia.moonphotoeditor.Activity.MyCreation;
import com.pelbevia.moonphotoeditor.MainApps.PermissionHelper;
import com.pelbevia.moonphotoeditor.MainApps.StartAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context context;

    @Before
    public void offline() {
        context = RuntimeEnvironment.getApplication();
        // With no active network info, isConnected returns false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static StartAppActivity open() {
        StartAppActivity home = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // Removes the intents started during setup.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    private static void assertRequested(Activity activity, String[] permissions, int requestCode) {
        // Robolectric records the last requestPermissions call together with its request code.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        assertEquals(requestCode, request.requestCode);
    }

    @Test
    public void storagePermissionsAreRequested() {
        // Opening the screen alone requests PermissionHelper.REQUIRED_PERMISSIONS under code 123.
        assertRequested(open(), PermissionHelper.REQUIRED_PERMISSIONS, 123);
    }

    @Test
    public void rationaleDialogRequestsFromItsButton() {
        // When a rationale is due for write storage, the screen explains first and requests only
        // from the dialog's button.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        StartAppActivity home = open();
        // No request yet: it waits for the dialog.
        assertNull(shadowOf(home).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> title = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(title, "Permission necessary", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(title.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertRequested(home, PermissionHelper.REQUIRED_PERMISSIONS, 123);
    }

    @Test
    public void startPicksAPhotoForTheCropScreen() {
        StartAppActivity home = open();
        home.findViewById(R.id.start).performClick();
        // Without read permission, start asks for it under code 101 instead of opening the picker.
        assertRequested(home, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);

        // Once granted, a second click starts ACTION_PICK for a result under code 100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.start).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(100, pick.requestCode);
        // Cleared so the cancelled result below can be seen to start nothing.
        shadowOf(home).clearNextStartedActivities();

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // An OK result carrying a data URI starts FreeCropActivity with the URI as a string in
        // "uri_img".
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.toString(), crop.getStringExtra("uri_img"));
    }

    @Test
    public void rateOpensTheStoreOrItsWebPage() {
        StartAppActivity home = open();
        home.findViewById(R.id.rate).performClick();
        // The first tap opens the store's market link.
        assertEquals("market://details?id=com.pelbevia.moonphotoeditor", shadowOf(home).getNextStartedActivity().getDataString());

        // Nothing handles market links: the web page opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.pelbevia.moonphotoeditor"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, starting an intent nothing resolves throws; only the web
        // intent has a resolver, so the market link fails and the screen must fall back to the web
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.rate).performClick();
        assertEquals(web.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void doubleBackLeaves() {
        StartAppActivity home = open();
        // The first press only shows the toast.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // A second press right after finishes the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        StartAppActivity again = open();
        again.onBackPressed();
        // Two seconds pass, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        again.onBackPressed();
        // One toast from the first screen plus two from this one make 3, and this screen stays
        // open.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(again.isFinishing());
    }

    @Test
    public void nativeAdErrorLeavesHomeWorking() {
        StartAppActivity home = open();
        // 500 ms gives the ad's error callback time to run; the container stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.native_ad_container)).getChildCount());
        home.findViewById(R.id.my_album).performClick();
        // The album button still works after the ad error.
        assertEquals(MyCreation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
