/*
 * Shows a grid of saved images found in the app-named folder at the root of external storage, and
 * opens a tapped one full screen in a dialog. onCreate empties the static creationPaths list,
 * refills it with scanFolder and binds it to a CreationAdapter. The grid position of a tap indexes
 * that same list and is kept in the static selectedIndex. A native banner ad is requested
 * alongside, and back returns to StartAppActivity.
 */
package com.pelbevia.moonphotoeditor.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbevia.moonphotoeditor.MainApps.StartAppActivity;
import com.pelbevia.moonphotoeditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import adapter.CreationAdapter;

import java.io.File;
import java.util.ArrayList;

public class MyCreation extends AppCompatActivity {

    private GridView gridView;
    /**
     * Static, so it lasts between visits and other classes can read it; onCreate clears it before
     * each rescan.
     */
    public static ArrayList<String> creationPaths = new ArrayList<>();
    CreationAdapter adapter;
    /**
     * Position of the last tapped grid item, used as an index into creationPaths.
     */
    public static int selectedIndex;

    /**
     * Requests a native banner with the ID from resources. Only when it loads is a 120-high
     * rendered view added to banner_ad_g; a load error leaves that container as it was.
     */
    private void loadBannerAd() {

        final NativeBannerAd bannerAd = new NativeBannerAd(MyCreation.this, getResources().getString(R.string.fb_native_banner));
        bannerAd.loadAd(
                bannerAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes().setBackgroundColor(Color.LTGRAY)
                                .setTitleTextColor(Color.WHITE)
                                .setButtonColor(Color.CYAN);


                        View adView = NativeBannerAdView.render(MyCreation.this, bannerAd, NativeBannerAdView.Type.HEIGHT_120, nativeAdViewAttributes);
                        LinearLayout nativeAdContainer = findViewById(R.id.banner_ad_g);
                        nativeAdContainer.addView(adView);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                }).build()
        );
    }


    /**
     * Adds image paths from one folder level without recursing. It walks listFiles from last to
     * first, so paths come out in the reverse of listFiles order, which the platform does not
     * define. A file is kept only if it is over 1024 bytes and its full path contains .jpg, .png
     * or .jpeg anywhere, so a name such as a.png.bak also matches.
     */
    private void scanFolder(File file) {
        File[] files = file.listFiles();

        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // added.
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                String filepath = files[i].toString();

                if (files[i].length() > 1024 && (filepath.contains(".jpg") || filepath.contains(".png") || filepath.contains(".jpeg"))) {
                    creationPaths.add(filepath);
                }
                System.out.println(filepath);
            }
        }
    }

    /**
     * CLEAR_TOP finishes any activities above an existing StartAppActivity in the task, and finish
     * closes this screen in either case.
     */
    @Override
    public void onBackPressed() {

        Intent i = new Intent(getApplicationContext(),StartAppActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadBannerAd();
        gridView = findViewById(R.id.lv_my_creation);
        adapter = new CreationAdapter(this, creationPaths);
        // Cleared before the scan so that paths from an earlier visit are not listed twice.
        creationPaths.clear();
        File imageFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/");
        scanFolder(imageFolder);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the grid showing creationPaths in list order, so that position maps
                // straight to a path.
                selectedIndex = position;

                // A translucent, untitled, full-screen dialog sized to the display's pixel metrics
                // serves as the viewer; a touch outside closes it.
                final Dialog dialog = new Dialog(MyCreation.this
                        , android.R.style.Theme_Translucent);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.activity_full_screen_view);
                dialog.getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
                dialog.setCanceledOnTouchOutside(true);

                ImageView image = dialog.findViewById(R.id.iv_image);
                image.setImageURI(Uri.parse(creationPaths.get(selectedIndex)));
                dialog.show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
