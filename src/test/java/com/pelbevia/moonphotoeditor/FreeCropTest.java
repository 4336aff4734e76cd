/*
 * Robolectric tests of the free-crop screen, run with native graphics so the masks have real alpha
 * values. Each test starts FreeCropActivity through open, which writes a red PNG of the chosen
 * size to the cache folder, passes its file URI as the "uri_img" extra and idles the main looper
 * so posted setup runs. The crop_it container's last child is the current CropView; trace
 * dispatches raw touches to it and answers the inside-or-outside dialog. Tests check sizing
 * against the display, rotate and reset, the early finish on an unreadable file, and the masks
 * that reach the preview and ConnectionUtils.sharedBitmap. CropView's static points and mode carry
 * state between steps.
 */
package com.pelbevia.moonphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelbevia.moonphotoeditor.Activity.BikeActivity;
import com.pelbevia.moonphotoeditor.Activity.FreeCropActivity;
import com.pelbevia.moonphotoeditor.MainApps.ConnectionUtils;
import com.pelbevia.moonphotoeditor.View.CropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCropTest {

    private FreeCropActivity activity;
    private ViewGroup container;

    @Before
    public void openPhoto() throws Exception {
        // A 200x150 landscape photo by default; a test may call open again with another size,
        // replacing activity and container.
        open(200, 150);
    }

    /** Starts the crop screen as the home screen does after a pick: "uri_img" names a photo of that size. */
    private void open(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The same file name is used on every call, so a later open overwrites the earlier photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(Uri.fromFile(file));
    }

    private void open(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeCropActivity.class)
                .putExtra("uri_img", uri.toString());
        // setup drives the activity through create, start and resume so its views exist.
        activity = Robolectric.buildActivity(FreeCropActivity.class, intent).setup().get();
        container = activity.findViewById(R.id.crop_it);
        // Runs work posted during setup before any view is inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CropView cropView() {
        // The newest CropView is the last child added.
        return (CropView) container.getChildAt(container.getChildCount() - 1);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0; the coordinates are
        // view-local because the event goes straight to the view.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once the view has handled it.
        event.recycle();
    }

    /** Traces the square (60,40)-(260,200) and answers the inside/outside question. */
    private void trace(int button) {
        CropView view = cropView();
        touch(view, MotionEvent.ACTION_DOWN, 60, 40);
        // Down at (60,40), moves to (260,40) and (260,200), up at (60,200); on the up CropView
        // appends the first point again, closing the square.
        touch(view, MotionEvent.ACTION_MOVE, 260, 40);
        touch(view, MotionEvent.ACTION_MOVE, 260, 200);
        touch(view, MotionEvent.ACTION_UP, 60, 200);
        // The up event opened the question dialog, which Robolectric keeps as the latest one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Lets the button's handler and the dialog's dismissal finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoIsScaledToFitUnderACropView() {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The photo is scaled up, so both sides exceed 200x150.
        assertTrue(params.width > 200 && params.height > 150);
        // The aspect ratio is kept within 3 px of rounding: a height of 600 expects a width of
        // 800.
        assertEquals(200 * params.height / 150, params.width, 3);
        assertTrue(cropView().isShown());
    }

    /** The area the screen gives the image, as onCreate works it out. */
    private void assertOnScreen() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The width limit is the display width less one density unit, e.g. 1078 on a 1080-wide
        // display at density 2.
        assertTrue(container.getLayoutParams().width <= metrics.widthPixels - (int) metrics.density);
        // The height limit leaves 60 dp free, e.g. 1920 - 120 = 1800 at density 2.
        assertTrue(container.getLayoutParams().height <= metrics.heightPixels - (int) (60 * metrics.density));
    }

    @Test
    public void portraitPhotoStaysOnScreenThroughRotate() throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A 50-pixel-wide photo just under the height limit fits by height; after rotation its
        // long side lies across and must be shrunk to the width limit.
        int tall = metrics.heightPixels - (int) (60 * metrics.density) - 5;
        open(50, tall);
        assertOnScreen();
        activity.findViewById(R.id.rotate).performClick();
        assertOnScreen();
    }

    @Test
    public void unreadablePhotoClosesTheScreen() {
        ConnectionUtils.sharedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // That file is never written, so the photo cannot be decoded and the screen is expected to
        // finish.
        open(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithoutTraceAsksToCrop() {
        // Done is pressed while no outline has been traced.
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // The prompt is found among the window's views by its text.
        activity.getWindow().getDecorView().findViewsWithText(found, "Please Crop it", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms nothing has started, so the user stays on the crop screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void insideKeepsOnlyTheTracedAreaAndOpensBike() {
        trace(DialogInterface.BUTTON_POSITIVE);
        // The positive button set inside mode.
        assertTrue(CropView.isInsideMode());
        activity.findViewById(R.id.done).performClick();
        // 100 ms of idle time lets the delayed move to BikeActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BikeActivity.class.getName(), next.getComponent().getClassName());
        Bitmap cut = ConnectionUtils.sharedBitmap;
        // (160,120) lies inside the square (60..260 by 40..200) and stays opaque; (0,0) lies
        // outside and is cleared.
        assertEquals(255, Color.alpha(cut.getPixel(160, 120)));
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        // The crop view is laid on afresh for another try.
        assertTrue(CropView.points.isEmpty());
    }

    @Test
    public void outsideKeepsTheRestInPreviewAndSave() {
        // The negative button keeps the outside of the outline.
        trace(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(CropView.isInsideMode());
        activity.findViewById(R.id.done).performClick();

        // The preview is read right after the click, before any idling, so the mask is already
        // applied there.
        ImageView preview = activity.findViewById(R.id.our_image);
        Bitmap masked = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(masked.getPixel(160, 120)));
        // (20,120) lies left of the square, so it is kept while the centre is cleared.
        assertTrue(Color.alpha(masked.getPixel(20, 120)) > 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap cut = ConnectionUtils.sharedBitmap;
        // After the delay the shared cut-out carries the same mask as the preview.
        assertEquals(0, Color.alpha(cut.getPixel(160, 120)));
        assertTrue(Color.alpha(cut.getPixel(20, 120)) > 150);
    }

    @Test
    public void rotateSwapsTheSidesAndResetClearsTheTrace() {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        int width = params.width;
        int height = params.height;
        activity.findViewById(R.id.rotate).performClick();
        // Rotating swaps the container's width and height.
        assertEquals(height, container.getLayoutParams().width);
        assertEquals(width, container.getLayoutParams().height);

        trace(DialogInterface.BUTTON_POSITIVE);
        // The trace leaves points behind, so the reset below has something to clear.
        assertFalse(CropView.points.isEmpty());
        activity.findViewById(R.id.reset).performClick();
        assertTrue(CropView.points.isEmpty());
        // Only the newest crop view stays over the photo.
        assertEquals(1, container.getChildCount());
    }
}
