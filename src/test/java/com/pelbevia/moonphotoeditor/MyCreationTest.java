/*
 * Robolectric tests for the saved-images album screen. Each test reaches the album the way a user
 * does, by clicking the home screen's My Album button, and builds the album activity from the
 * intent that click produced. The first test puts real images and two other files into the album
 * folder on external storage. It then checks that the grid counts only the images, that tapping a
 * cell shows that image in a dialog, that the banner stays empty and that back returns home. The
 * second test checks that a missing folder gives an empty grid.
 */
package com.pelbevia.moonphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelbevia.moonphotoeditor.Activity.MyCreation;
import com.pelbevia.moonphotoeditor.MainApps.StartAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationTest {

    private static File album() {
        return new File(Environment.getExternalStorageDirectory(), "Moon Photo Editor");
    }

    /**
     * Writes a width×60 PNG of random opaque pixels into the album, whatever extension the name
     * has, so a.jpg also holds PNG data. Seeding Random with the width makes each file's content
     * repeat from run to run, and the width later tells the two images apart.
     */
    private static void writeImage(String name, int width) throws IOException {
        Bitmap image = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 60; y++) {
                // ORing in 0xFF000000 forces full alpha: if nextInt() gives 0x00123456, the pixel
                // becomes 0xFF123456.
                image.setPixel(x, y, 0xFF000000 | random.nextInt());
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(album(), name))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the album as the home screen's My Album button does. */
    private static MyCreation openAlbum() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the active network so the app sees no connection before the home screen is
        // created.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartAppActivity home = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // Drops any activity starts queued during the home screen's setup, so the next call
        // returns the start caused by the click.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.my_album).performClick();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCreation.class.getName(), album.getComponent().getClassName());
        return Robolectric.buildActivity(MyCreation.class, album).setup().get();
    }

    @Test
    public void gridListsSavedImagesAndTapShowsOne() throws IOException {
        album().mkdirs();
        // The grid is expected to list only a.jpg and b.png. small.jpg (100 zero bytes) and
        // notes.txt must both be left out for the count of 2 to hold.
        writeImage("a.jpg", 100);
        writeImage("b.png", 150);
        try (FileOutputStream out = new FileOutputStream(new File(album(), "small.jpg"))) {
            out.write(new byte[100]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(album(), "notes.txt"))) {
            out.write(new byte[4096]);
        }
        MyCreation album = openAlbum();
        GridView grid = album.findViewById(R.id.lv_my_creation);
        assertEquals(2, grid.getAdapter().getCount());

        // Simulates a tap on position 1, with id 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
        // The test does not fix the order of creationPaths, so the expected width follows from
        // which file landed at position 1. a.jpg gives 100, and otherwise b.png gives 150.
        int width = MyCreation.creationPaths.get(1).endsWith("a.jpg") ? 100 : 150;
        assertEquals(width, shown.getDrawable().getIntrinsicWidth());

        // The Audience Network SDK answers onError here: the banner stays empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ((ViewGroup) album.findViewById(R.id.banner_ad_g)).getChildCount());

        // Back is expected to start StartAppActivity explicitly and finish the album, not just pop
        // the stack.
        album.onBackPressed();
        Intent home = shadowOf(album).getNextStartedActivity();
        assertEquals(StartAppActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(album.isFinishing());
    }

    @Test
    public void noFolderLeavesGridEmpty() {
        // Relies on the album folder being absent at the start of this test; nothing here creates
        // it.
        assertTrue(!album().exists());
        GridView grid = openAlbum().findViewById(R.id.lv_my_creation);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
