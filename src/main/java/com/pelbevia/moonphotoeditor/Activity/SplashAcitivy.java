/*
 * Shows a splash layout, then after a two-second delay either opens the start screen directly when
 * there is no connection, or first tries a full-screen ad. While the ad loads, a progress dialog
 * is shown. A load error, or the user closing the shown ad, dismisses that dialog and hands off to
 * openStartActivity, so unless the splash is destroyed first, it ends in the start screen.
 */
package com.pelbevia.moonphotoeditor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelbevia.moonphotoeditor.MainApps.StartAppActivity;
import com.pelbevia.moonphotoeditor.MainApps.ConnectionUtils;
import com.pelbevia.moonphotoeditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class SplashAcitivy extends Activity{

    /**
     * Created during construction on the main thread, so posted runnables run there and onDestroy
     * can cancel all of them through this one instance.
     */
    private final Handler handler = new Handler();

    private void loadInterstitialAd() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ads Loading....");
        progressDialog.show();

        final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_Interstitial));
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) {
            }

            public void onInterstitialDismissed(Ad ad) {
                progressDialog.dismiss();
                openStartActivity();
            }

            public void onError(Ad ad, AdError adError) {
                progressDialog.dismiss();
                openStartActivity();
            }

            // Dismisses the dialog before showing the ad; the hand-off to the start screen happens
            // later, when the shown ad is dismissed.
            public void onAdLoaded(Ad ad) {
                progressDialog.dismiss();
                interstitialAd.show();
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    private void openStartActivity() {
        // finish removes the splash from the back stack, so Back from the start screen does not
        // return here.
        startActivity(new Intent(this, StartAppActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_acitivy);

        handler.postDelayed(new Runnable() {
            public void run() {
                if (ConnectionUtils.isConnected(SplashAcitivy.this)) {
                    loadInterstitialAd();
                } else {
                    openStartActivity();
                }
            }
        }, 2000);

    }

    /**
     * Back during the delay finishes the splash; the pending step must not open the start screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
