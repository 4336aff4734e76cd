/*
 * Builds the final picture from the cut-out in ConnectionUtils.sharedBitmap, which must be set
 * before this screen starts because saveImage reads its size. saveImage paints the bike_background
 * drawable stretched to the cut-out's size, draws the cut-out over it and writes the result as a
 * JPEG into the album folder. The saved path is stored only after the write succeeds, and before
 * ShareActivity starts, because that screen reads it. An IOException shows a toast and leaves the
 * user on this screen.
 */
package com.pelbevia.moonphotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbevia.moonphotoeditor.MainApps.ConnectionUtils;
import com.pelbevia.moonphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the cut-out from ConnectionUtils.sharedBitmap over the background. Save writes both as one
 * JPEG into the album folder, sets ConnectionUtils.sharedImagePath to it and opens ShareActivity.
 */
public class BikeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike);
        // Both calls need the theme to supply an action bar; without one getSupportActionBar
        // returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((ImageView) findViewById(R.id.cut_out)).setImageBitmap(ConnectionUtils.sharedBitmap);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    private void saveImage() {
        Bitmap cutOut = ConnectionUtils.sharedBitmap;
        // The output takes the cut-out's size: a 320x400 cut-out gives a 320x400 JPEG, whatever
        // the background's size.
        Bitmap image = Bitmap.createBitmap(cutOut.getWidth(), cutOut.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bike_background);
        // A null source rect with the full destination rect stretches the whole background over
        // the image, ignoring its aspect ratio.
        canvas.drawBitmap(background, null, new Rect(0, 0, image.getWidth(), image.getHeight()), null);
        // Drawn after the background so it lies on top; its transparent pixels let the background
        // show through.
        canvas.drawBitmap(cutOut, 0, 0, null);

        // The folder that MyCreation lists.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/");
        folder.mkdirs();
        // The name is the current time in milliseconds, so saves made at different moments get
        // different files.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG has no alpha channel; quality 100 is the highest setting.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only after the write succeeded.
        ConnectionUtils.sharedImagePath = file.getPath();
        startActivity(new Intent(this, ShareActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
