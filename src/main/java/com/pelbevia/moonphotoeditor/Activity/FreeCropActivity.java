/*
 * Lets the user trace a freehand outline over a picture and cut it out. onCreate decodes the image
 * named by the "uri_img" extra into ConnectionUtils.sharedBitmap, scales a working copy to fit the
 * screen in 10% steps, and hands it to a new CropView inside a container sized to match. The
 * traced outline lives in the static CropView.points list, and the side to keep comes from
 * CropView.isInsideMode(). Done turns both into a blurred-edge mask: applyMask shows a preview,
 * then saveImage stores the masked result back in ConnectionUtils.sharedBitmap before opening
 * BikeActivity. Rotate and Reset rebuild the CropView around the current bitmap.
 */
package com.pelbevia.moonphotoeditor.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbevia.moonphotoeditor.MainApps.ConnectionUtils;
import com.pelbevia.moonphotoeditor.R;
import com.pelbevia.moonphotoeditor.View.CropView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;

public class FreeCropActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The working copy being cropped: the decoded image after fit scaling, replaced again by each
     * rotation; setupCropView, applyMask and maskViewToBitmap all read it.
     */
    private Bitmap bitmap;

    private Uri imageUri;
    private ImageView imageView;
    private RelativeLayout rootLayout, cropContainer;
    private CropView cropView;
    /**
     * imageWidth and imageHeight hold the scaled size worked out in onCreate; screenWidth and
     * screenHeight are display pixels and set the size of the applyMask preview bitmap.
     */
    private int imageWidth, imageHeight, screenWidth, screenHeight;
    /** The area available to the image, worked out in onCreate and used again on rotate. */
    private int width, height;
    private ProgressDialog progressDialog;
    private LinearLayout resetButton, doneButton, rotateButton;
    private RelativeLayout closeLayout;
    private ImageView closeImage, resetIcon, doneIcon,rotateIcon;
    private TextView resetText, doneText,rotateText;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds views and click handlers, so it must run after setContentView and before resetColors
     * or any click, which use the fields set here. The root layout starts invisible and is shown
     * only when Done is pressed.
     */
    private void initViews() {

        cropContainer = findViewById(R.id.crop_it);
        resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(this);
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        closeLayout = findViewById(R.id.closeView);
        closeLayout.setOnClickListener(this);
        closeImage = findViewById(R.id.CloseView);
        imageView = findViewById(R.id.show);
        imageView = findViewById(R.id.our_image);
        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);



        rootLayout = findViewById(R.id.rootRelative);
        rootLayout.setVisibility(View.INVISIBLE);
        resetText = findViewById(R.id.tv_reset);
        resetIcon = findViewById(R.id.iv_reset);
        doneText = findViewById(R.id.tv_done);
        doneIcon = findViewById(R.id.iv_done);
        rotateText = findViewById(R.id.tv_rotate);
        rotateIcon = findViewById(R.id.iv_rotate);

        resetColors();

    }

    /**
     * Paints all three toolbar icons and labels white, so no button stays highlighted from an
     * earlier press.
     */
    private void resetColors(){
        resetIcon.setColorFilter(getResources().getColor(R.color.white));
        resetText.setTextColor(getResources().getColor(R.color.white));
        rotateIcon.setColorFilter(getResources().getColor(R.color.white));
        rotateText.setTextColor(getResources().getColor(R.color.white));
        doneIcon.setColorFilter(getResources().getColor(R.color.white));
        doneText.setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * Builds the final cut-out at the size of the given view, which is used only for its width and
     * height. The outline is filled with a 40-pixel blur, then the current bitmap is composited
     * over it at the origin. CropView.points must hold at least one point because get(0) is read
     * first; onClick checks for an empty list before this is reached.
     */
    private Bitmap maskViewToBitmap(View view) {

        // ARGB_8888 gives the result an alpha channel, so pixels the mask removes stay
        // transparent.
        Bitmap b = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(b);

        Paint paint = new Paint();

        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        // The path starts at the first traced point.
        Path path = new Path();
        path.moveTo(CropView.points.get(0).x, CropView.points.get(0).y);
        for (int i = 0; i < CropView.points.size(); i++) {
            path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
        }
        cv.drawPath(path, paint);
        // This must come after drawPath. As in applyMask, SRC_IN keeps bitmap pixels only where the
        // path already left alpha and SRC_OUT only where it did not, so the blurred edge fades the cut-out.
        paint.setXfermode(new PorterDuffXfermode(CropView.isInsideMode() ? PorterDuff.Mode.SRC_IN : PorterDuff.Mode.SRC_OUT));
        cv.drawBitmap(bitmap, 0, 0, paint);


        return b;
    }

    /**
     * Returns a new bitmap turned clockwise by angle degrees; a 90 degree turn of a 1044x695
     * source gives 695x1044. The final true asks for filtering while the matrix resamples.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Shows a progress dialog, then does the export in a task posted 100 ms later on this thread's
     * Handler, after the dialog has been posted. Call it only once CropView.points is known to be
     * non-empty.
     */
    private void saveImage() {
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The mask takes its size from rootLayout, which onClick made visible just before.
                // The result reaches BikeActivity through the shared static field, not through the
                // intent.
                ConnectionUtils.sharedBitmap = maskViewToBitmap(rootLayout);
                Intent i = new Intent(FreeCropActivity.this, BikeActivity.class);
                startActivity(i);

                // Clears the preview and builds a fresh CropView, so the screen is ready for
                // another cut when the user comes back.
                imageView.setImageBitmap(null);
                setupCropView();
                progressDialog.dismiss();
            }
        }, 100);
    }

    /**
     * Degrees per rotate press. It is set to 90 on every press, so turns add up on the bitmap that
     * was already rotated.
     */
    int rotation = 0;

    /**
     * Resizes the container to the current bitmap's pixel size, then replaces the old CropView
     * with a new one built on that bitmap. It is called from onCreate, after saving, on Reset and
     * after Rotate, so the crop overlay follows the bitmap's current size and orientation.
     */
    private void setupCropView() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropContainer.getLayoutParams();

        params.height = bitmap.getHeight();

        params.width = bitmap.getWidth();

        cropContainer.setLayoutParams(params);

        cropContainer.removeView(cropView);
        cropView = new CropView(FreeCropActivity.this, bitmap);

        cropContainer.addView(cropView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Renders the same blurred-outline composite as maskViewToBitmap, but onto a bitmap the size
     * of the whole display, and shows it in imageView as a preview. When mode is true the area
     * inside the outline is kept (SRC_IN); when false the outside is kept (SRC_OUT). It needs at
     * least one traced point.
     */
    public void applyMask(boolean mode) {

        // Copies the working bitmap's config, so the preview keeps the same pixel format as the
        // scaled image.
        Bitmap b = Bitmap.createBitmap(screenWidth, screenHeight, bitmap.getConfig());

        Canvas cv = new Canvas(b);

        Paint paint = new Paint();

        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));

        paint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(CropView.points.get(0).x, CropView.points.get(0).y);

        for (int i = 0; i < CropView.points.size(); i++) {

            path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);

        }
        System.out.println("points" + CropView.points.size());

        cv.drawPath(path, paint);
        if (mode) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }

        cv.drawBitmap(bitmap, 0, 0, paint);
        imageView.setImageBitmap(b);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The "uri_img" extra carries the image URI as a string and must be present.
        imageUri = Uri.parse(getIntent().getStringExtra("uri_img"));

        try (InputStream stream = getContentResolver().openInputStream(imageUri)) {
            // decodeStream gives null for data it cannot decode.
            ConnectionUtils.sharedBitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            // With no image to crop, the screen closes rather than edit an earlier one.
            e.printStackTrace();
            finish();
            return;
        }
        // The field is then replaced by a scaled bitmap, while ConnectionUtils.sharedBitmap keeps
        // the decoded one until saveImage overwrites it with the cut-out.
        bitmap = ConnectionUtils.sharedBitmap;
        initViews();
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        float density = displayMetrics.density;

        // Width loses only the truncated density in pixels, while height loses 60 dp. At 1080x1920
        // and density 3 this gives 1077x1740.
        width = screenWidth - (int) (density);
        height = screenHeight - (int) (60 * density);

        // Grow or shrink the image in 10% steps until it fits the available area
        if (imageWidth < width && imageHeight < height) {
            // A step is taken only while its result still fits, so the image never passes width or
            // height. Starting from 500x400 against 1077x1740, it ends at 1069x854. Truncation to
            // int drifts the aspect ratio slightly.
            while ((int) (imageWidth * 1.1) < width && (int) (imageHeight * 1.1) < height) {
                imageWidth = (int) (imageWidth * 1.1);
                imageHeight = (int) (imageHeight * 1.1);
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        } else {

            // This branch runs when either side already reaches the area. Each pass shrinks both
            // sides by 10% until both fit: 3000x2000 against 1077x1620 takes ten passes and ends
            // at 1044x695. If one side exactly equals the area and the other is inside, no pass
            // runs and the image is rescaled to its own size.
            while (imageWidth > width || imageHeight > height) {
                imageWidth = (int) (imageWidth * 0.9);
                imageHeight = (int) (imageHeight * 0.9);
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            }


            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        }
        setupCropView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeView:
                closeLayout.setVisibility(View.GONE);
                break;
            case R.id.reset:
                resetColors();
                resetIcon.setColorFilter(getResources().getColor(R.color.white));
                resetText.setTextColor(getResources().getColor(R.color.white));
                imageView.setImageBitmap(null);
                setupCropView();
                break;
            case R.id.done:
                resetColors();
                doneIcon.setColorFilter(getResources().getColor(R.color.white));
                doneText.setTextColor(getResources().getColor(R.color.white));
                rootLayout.setVisibility(View.VISIBLE);
                // With an empty outline, applyMask and maskViewToBitmap would reach points.get(0)
                // with nothing to read, so Done only shows a hint.
                if (CropView.points.size() == 0) {
                    Snackbar snackbar = Snackbar
                            .make(rootLayout, "Please Crop it", Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                } else {
                    boolean insideMode = CropView.isInsideMode();
                    System.out.println("insideMode" + insideMode);
                    // applyMask shows the preview at once; saveImage then builds the saved cut-out
                    // from the same points and mode.
                    applyMask(insideMode);
                    saveImage();
                }
                break;
            case R.id.rotate:
                resetColors();
                rotateIcon.setColorFilter(getResources().getColor(R.color.white));
                rotateText.setTextColor(getResources().getColor(R.color.white));
                rotation = 90;

                // rotateBitmap returns a new bitmap with swapped sides, shrunk here to the area that
                // onCreate fits it to. setupCropView then resizes the container to match.
                bitmap = rotateBitmap(bitmap, rotation);
                // fit never exceeds 1, so a rotation can shrink the bitmap but never enlarge it.
                // For example, 800x1600 turned to 1600x800 in a 1000x1740 area gives fit 0.625 and
                // 1000x500.
                float fit = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * fit), (int) (bitmap.getHeight() * fit), true);
                imageView.setImageBitmap(null);
                setupCropView();

                break;
        }
    }
}
