/*
 * Shows the finished image whose path is in ConnectionUtils.sharedImagePath, along with the path
 * text, a full-screen preview on tap and a row of share buttons. Each named-app button asks the
 * package manager whether the target app is installed; if it is, the file goes through shareImage.
 * shareImage wraps the file in a FileProvider content URI with read permission and targets that
 * package, while the More button passes no package and gets a system chooser. The action bar's up
 * arrow closes the screen, and a home item opens MyCreation.
 */
package com.pelbevia.moonphotoeditor.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelbevia.moonphotoeditor.MainApps.ConnectionUtils;
import com.pelbevia.moonphotoeditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView whatsappIcon, facebookIcon, instagramIcon, hikeIcon, moreIcon, finalImage;
    Intent shareIntent;
    TextView imagePathText;

    /**
     * Loads a native banner the same way as the creations grid: the rendered view is added to
     * banner_ad_g only when loading succeeds.
     */
    private void loadBannerAd() {

        final NativeBannerAd bannerAd = new NativeBannerAd(ShareActivity.this, getResources().getString(R.string.fb_native_banner));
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


                        View adView = NativeBannerAdView.render(ShareActivity.this, bannerAd, NativeBannerAdView.Type.HEIGHT_120, nativeAdViewAttributes);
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
     * ConnectionUtils.sharedImagePath must be set before this screen starts, since the preview,
     * the path label and every share button read it. The first share button has its own listener;
     * the others go through onClick.
     */
    private void initViews() {

        finalImage = findViewById(R.id.finalimg);
        finalImage.setImageURI(Uri.parse(ConnectionUtils.sharedImagePath));
        finalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullScreenImage();
            }
        });
        imagePathText = findViewById(R.id.tvFinalImagePath);
        imagePathText.setText(ConnectionUtils.sharedImagePath);
        whatsappIcon = findViewById(R.id.iv_whatsapp);
        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWhatsapp(ShareActivity.this, ConnectionUtils.sharedImagePath);
            }
        });
        facebookIcon = findViewById(R.id.iv_facebook);
        facebookIcon.setOnClickListener(this);
        instagramIcon = findViewById(R.id.iv_instragram);
        instagramIcon.setOnClickListener(this);
        hikeIcon = findViewById(R.id.iv_Hike);
        hikeIcon.setOnClickListener(this);
        moreIcon = findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(this);
    }

    /**
     * Opens the image in an untitled, translucent, full-screen dialog sized to the display's
     * pixels, turning the path into a file URI; touching outside closes it.
     */
    private void showFullScreenImage() {
        final Dialog dialog = new Dialog(this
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
        image.setImageURI(Uri.fromFile(new File(ConnectionUtils.sharedImagePath)));
        dialog.show();
    }

    /**
     * Answers by requesting the package's info: getPackageInfo throws NameNotFoundException for a
     * package it cannot find, and that becomes false.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the image with ACTION_SEND. With a package name the intent goes straight to that app;
     * with null the user picks from a chooser titled by share_using. If no activity can take the
     * intent, the exception is printed and nothing else happens.
     */
    public void shareImage(Context context, String imagePath, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The authority is this app's package name plus .fileProvider, and it must match a
            // FileProvider the app declares. The resulting content URI lets the receiving app read
            // the file through the grant.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                    ".fileProvider", new File(imagePath));
            // setFlags replaces any flags already on the intent; this read grant is what lets the
            // receiver open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (packageName != null) {
                intent.setPackage(packageName);
                context.startActivity(intent);
            } else {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true after handing the image to the target package, or false with no message when
     * that package is not installed.
     */
    public boolean shareToFacebook(Context context, String imagePath) {
        if (isAppInstalled(context, "com.facebook.katana")) {
            shareImage(context, imagePath, "com.facebook.katana");
            return true;
        }
        return false;
    }

    /**
     * Unlike the other targets, a missing app is reported with a long toast before returning
     * false.
     */
    public boolean shareToHike(Context context, String imagePath) {
        if (isAppInstalled(context, "com.bsb.hike")) {
            shareImage(context, imagePath, "com.bsb.hike");
            return true;
        } else {
            Toast.makeText(this, "Hike doesn't installed", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Same contract as shareToFacebook, with its own package name.
     */
    public boolean shareToInstagram(Context context, String imagePath) {
        if (isAppInstalled(context, "com.instagram.android")) {
            shareImage(context, imagePath, "com.instagram.android");
            return true;
        }
        return false;
    }

    /**
     * Same contract as shareToFacebook; the first share button calls it from its own listener.
     */
    public boolean shareToWhatsapp(Context context, String imagePath) {
        if (isAppInstalled(context, "com.whatsapp")) {
            shareImage(context, imagePath, "com.whatsapp");
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadBannerAd();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * The up arrow closes this screen, while the home item opens MyCreation on top of it; both
     * cases still reach super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.menu_home) {
            Intent intent = new Intent(ShareActivity.this, MyCreation.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes the remaining share buttons by view ID. More passes a null package, so shareImage
     * shows the chooser.
     */
    @Override
    public void onClick(View v) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ConnectionUtils.sharedImagePath)));
        switch (v.getId()) {
            case R.id.iv_facebook:
                shareToFacebook(ShareActivity.this, ConnectionUtils.sharedImagePath);
                break;
            case R.id.iv_Hike:
                shareToHike(ShareActivity.this, ConnectionUtils.sharedImagePath);
                break;
            case R.id.iv_instragram:
                shareToInstagram(ShareActivity.this, ConnectionUtils.sharedImagePath);
                break;
            case R.id.iv_more:
                shareImage(ShareActivity.this, ConnectionUtils.sharedImagePath, null);
                break;
        }
    }
}
