/*
 * Robolectric tests of the save-and-share path, run with native graphics so drawing and JPEG
 * compression give real pixels and bytes. saveAndOpenShare puts a drawn cut-out in
 * ConnectionUtils.sharedBitmap, clicks save in BikeActivity, checks that the started intent names
 * ShareActivity and builds that screen from the same intent. The first test checks where the file
 * landed, its size and that the share screen shows its path; the second clicks share buttons and
 * checks each resulting intent or toast. Both tests rely on the static ConnectionUtils fields that
 * the save step fills.
 */
package com.pelbevia.moonphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbevia.moonphotoeditor.Activity.BikeActivity;
import com.pelbevia.moonphotoeditor.Activity.MyCreation;
import com.pelbevia.moonphotoeditor.Activity.ShareActivity;
import com.pelbevia.moonphotoeditor.MainApps.ConnectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikeShareTest {

    /** Hands a cut-out on as FreeCropActivity does, saves it in BikeActivity and opens the share screen it starts. */
    private static ShareActivity saveAndOpenShare() {
        // A 320x400 transparent bitmap with a yellow disc of radius 100 at its centre, so the
        // saved JPEG is the background with the disc painted over it.
        Bitmap cutOut = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        new Canvas(cutOut).drawCircle(160, 200, 100, paint);
        ConnectionUtils.sharedBitmap = cutOut;
        BikeActivity bike = Robolectric.buildActivity(BikeActivity.class).setup().get();
        bike.findViewById(R.id.save).performClick();
        // Robolectric records the intent BikeActivity passed to startActivity instead of launching
        // it; the helper then launches it itself.
        Intent next = shadowOf(bike).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, next).setup().get();
    }

    @Test
    public void saveWritesJpegIntoAlbumAndShareShowsIt() {
        ShareActivity share = saveAndOpenShare();
        File saved = new File(ConnectionUtils.sharedImagePath);
        // The album folder is external storage plus app_name, so this also checks that app_name
        // reads "Moon Photo Editor".
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Moon Photo Editor"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        // More than 1024 bytes shows a compressed image was written, not an empty file.
        assertTrue(saved.length() > 1024);
        assertEquals(saved.getPath(), ((TextView) share.findViewById(R.id.tvFinalImagePath)).getText().toString());

        // The Audience Network SDK answers onError here: the banner stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ((ViewGroup) share.findViewById(R.id.banner_ad_g)).getChildCount());
    }

    @Test
    public void shareTargets() {
        ShareActivity share = saveAndOpenShare();

        share.findViewById(R.id.iv_more).performClick();
        // The more button starts a chooser that wraps the actual send intent as its EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.pelbevia.moonphotoeditor.fileProvider", stream.getAuthority());
        // Without the read grant, the receiving app could not open the content URI served by the
        // file provider.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        share.findViewById(R.id.iv_Hike).performClick();
        // With that package absent, the button shows a toast instead of starting anything.
        assertEquals("Hike doesn't installed", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package in the shadow package manager makes it count as installed, so
        // the click sends an intent aimed at that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.iv_whatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(share).getNextStartedActivity().getPackage());

        // The home menu item leads to the album screen.
        shadowOf(share).clickMenuItem(R.id.menu_home);
        assertEquals(MyCreation.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
