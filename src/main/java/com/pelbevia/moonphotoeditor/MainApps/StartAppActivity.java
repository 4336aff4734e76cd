/*
 * Home screen: lets the user pick a gallery image for cropping, open saved creations, rate the
 * app, and browse up to eight promoted apps below a native ad. The promoted list lives in the
 * static apps field, so it outlives this activity within the process. loadApps reuses that list,
 * fetches it from ConnectionUtils.jsonUrl through AppListLoader, or falls back to a copy saved in
 * default SharedPreferences. A NetworkReceiver, registered in loadApps and unregistered in
 * onDestroy, retries the fetch a few seconds after connectivity returns.
 */
package com.pelbevia.moonphotoeditor.MainApps;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbevia.moonphotoeditor.Activity.FreeCropActivity;
import com.pelbevia.moonphotoeditor.Activity.MyCreation;
import com.pelbevia.moonphotoeditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartAppActivity extends Activity{

    /**
     * Shared by every instance of the activity. AppListLoader clears and refills it, and
     * bindAppList hands this same list object to the adapter.
     */
    public static ArrayList<AppItem> apps = new ArrayList<>();

    /**
     * The fetched object holds its app array under jsonArrayKey, and each element carries name,
     * link and icon strings under the other three keys.
     */
    static String jsonArrayKey = "bestframe";
    static String nameKey = "app_name";
    static String linkKey = "app_links";
    static String iconKey = "app_icon";

    /**
     * Preference key under which saveApps stores the list as a Gson JSON string and loadSavedApps
     * reads it back.
     */
    public static String appListKey = "applistmain";
    private AppListAdapter appAdapter;
    private NestedScrollView scrollView;
    private RecyclerView appRecycler;
    private LinearLayout startButton, myAlbumButton, rateButton;
    private Uri selectedImageUri;
    boolean backPressedOnce = false, networkChecked;

    public class NetworkReceiver extends BroadcastReceiver {
        boolean firstEvent = true;

        public NetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Network Available ", "Flag No 11");
            if (this.firstEvent) {
                this.firstEvent = false;
                networkChecked = true;
                Log.d("Network Available ", "Flag No 22");
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            android.net.NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // devices without a radio of one type return null for it
            if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
                Log.d("Network Available ", "Flag No 1");
                // A radio being available does not mean a connection is up, so ConnectionUtils is
                // asked as well before scheduling the retry.
                if (isNetworkAvailable(context)) {
                    Log.d("Network Available ", "Flag No 2");
                    reloadAppsDelayed(context);
                    // Clearing the flag after posting still matters, because the retry reads
                    // appsFetched only when it runs four seconds later; it reloads unless a fetch
                    // completes in the meantime.
                    networkChecked = false;
                    appsFetched = false;
                }
            }
        }
    }

    /**
     * Set by AppListLoader when it gets a non-null response; while it is true, delayed retries do
     * nothing.
     */
    boolean appsFetched = false;
    BroadcastReceiver networkReceiver;

    //try to refetch apps after 4 seconds if list is not
    //loaded in case of delay in network
    public void reloadAppsDelayed(final Context context) {
        // The flag and connection are read when the runnable runs, not when it is posted. An empty
        // list starts a new fetch, a non-empty one is only rebound, and any exception in either
        // path is dropped.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!appsFetched) {
                    if (isNetworkAvailable(context)) {
                        try {
                            if (apps.size() == 0) {
                                new AppListLoader(ConnectionUtils.jsonUrl, context).execute();
                            } else {
                                bindAppList(context);
                            }
                        } catch (Exception e) {
                        }

                    }
                }
            }
        }, 4000);
    }

    /**
     * Must run after setContentView, because setupRecyclerView looks up the recycler that every
     * bind path here uses. The cached list is rebound; otherwise the list is fetched when online,
     * or the saved copy is used when offline. The receiver is registered on every path, matching
     * the unconditional unregister in onDestroy.
     */
    private void loadApps() {

        setupRecyclerView();
        if (apps.size() == 0) {
            if (isNetworkAvailable(this)) {
                new AppListLoader(ConnectionUtils.jsonUrl, this).execute();
            } else {
                appsFetched = false;

                // loadSavedApps gives null when nothing was saved yet, since the preference
                // default is null; the recycler then has no adapter until a later fetch binds one.
                ArrayList<AppItem> savedApps = loadSavedApps(this, appListKey);
                if (savedApps != null) {
                    bindSavedAppList(this);
                }
            }
        } else {
            bindAppList(this);
        }
        this.networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.networkReceiver, filter);
    }

    private void loadNativeAd() {
        final NativeAd nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            public void onMediaDownloaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onAdLoaded(Ad ad) {
                // Renders the loaded ad into a 300-high template and appends it to the container;
                // load errors are ignored, so the container stays empty.
                View adView = NativeAdView.render(StartAppActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300,
                        new NativeAdViewAttributes()
                                .setBackgroundColor(Color.WHITE)
                                .setTitleTextColor(Color.BLACK)
                                .setButtonColor(Color.WHITE));
                ((LinearLayout) StartAppActivity.this.findViewById(R.id.native_ad_container)).addView(adView);
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }


    /**
     * Fetches the app list JSON on a worker thread. Back on the main thread it replaces the static
     * list with the parsed entries, saves them and rebinds the recycler.
     */
    private class AppListLoader extends AsyncTask<String, String, JSONObject> {
        /**
         * Shadows the outer static apps, so inside this class the shared list is always named as
         * StartAppActivity.apps.
         */
        JSONArray apps = new JSONArray();
        String url;
        Context context;

        AppListLoader(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            return new JsonFetcher().fetch(url);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A null result leaves the list untouched here, and the adapter is still rebound below
            // over whatever it holds.
            if (jsonObject != null) {
                appsFetched = true;
                try {
                    apps = jsonObject.getJSONArray(jsonArrayKey);
                    // A second loader started before this one returned may have filled the list.
                    StartAppActivity.apps.clear();

                    for (int i = 0; i < apps.length(); i++) {
                        AppItem app = new AppItem();
                        JSONObject currentObject = apps.getJSONObject(i);
                        app.setName(currentObject.getString(nameKey));
                        app.setLink(currentObject.getString(linkKey));
                        app.setIcon(currentObject.getString(iconKey));
                        StartAppActivity.apps.add(app);

                        // Saves after each added item, so the stored copy grows with the list. If
                        // a JSONException stops the loop midway, the items parsed so far stay in
                        // memory and are saved.
                        saveApps(context, StartAppActivity.apps, appListKey);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bindAppList(context);
            // scrollView is assigned in onCreate after this task starts. onPostExecute runs on the
            // main thread only after onCreate returns, so scrollView is set by then.
            scrollView.scrollTo(0, 0);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the shared list on the main thread before the fetch begins, so an
            // apps.size() == 0 check made meanwhile starts another fetch instead of rebinding.
            StartAppActivity.apps.clear();
        }
    }

    private void setupRecyclerView() {
        appRecycler = findViewById(R.id.c_exgv_maindata);
        appRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
    }

    private void pickImage() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 100 is the one onActivityResult matches before starting the crop screen.
        startActivityForResult(galleryIntent, 100);
    }

    void saveApps(Context context, ArrayList<AppItem> homeApps, String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String appsJson = gson.toJson(homeApps);
        editor.putString(key, appsJson);
        editor.commit();
    }

    public static ArrayList<AppItem> loadSavedApps(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Gson returns null for a null string, which is what getString yields when the key was
        // never saved.
        return new Gson().fromJson(preferences.getString(key, null), new TypeToken<ArrayList<AppItem>>() {
        }.getType());
    }

    public boolean isNetworkAvailable(Context context) {
        return ConnectionUtils.isConnected(context);
    }


    void bindAppList(Context context) {
        appAdapter = new AppListAdapter(context, apps);
        appRecycler.setAdapter(appAdapter);
    }

    void bindSavedAppList(Context context) {
        // Reads and parses the saved list again instead of using the static list, which is empty
        // on this offline path.
        appAdapter = new AppListAdapter(context, loadSavedApps(this, appListKey));
        appRecycler.setAdapter(appAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from pickImage is handled, and the chosen image's content URI is
        // passed on as a string extra.
        if ((resultCode == RESULT_OK) && (requestCode == 100)) {
            selectedImageUri = data.getData();
            Intent intent = new Intent(this, FreeCropActivity.class);
            intent.putExtra("uri_img", selectedImageUri.toString());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within two seconds of the first exits; the posted runnable clears the
        // flag once that window has passed.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        } else {
            backPressedOnce = true;
            Toast.makeText(StartAppActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // The permission request is not awaited; the start button checks read permission again
        // before it opens the gallery.
        PermissionHelper.checkStoragePermission(this);

        loadNativeAd();
        loadApps();
        scrollView = findViewById(R.id.scroll);
        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    pickImage();
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        pickImage();
                    } else {
                        // Without read permission, this click asks for it with request code 101
                        // instead of opening the gallery.
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                    }
                }
            }
        });

        myAlbumButton = findViewById(R.id.my_album);
        myAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartAppActivity.this, MyCreation.class));
            }
        });

        rateButton = findViewById(R.id.rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market URI first and falls back to the web store page for
                // the same package if no app handles it. The flags open the store in its own task
                // and keep it out of this screen's history.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
