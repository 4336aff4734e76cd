package com.pelbevia.moonphotoeditor.MainApps;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check, the more-apps feed's address and the image that the screens hand on to each other.
 */
public class ConnectionUtils {

    /**
     * The more-apps feed; served on this machine by stubs/FeedServer.java.
     */
    public static String jsonUrl = "http://localhost:8642/apps.json";

    /**
     * Set by FreeCropActivity (the picked photo, then the cut-out) and read by BikeActivity.
     */
    public static Bitmap sharedBitmap;

    /**
     * The saved image's file path, set by BikeActivity and read by ShareActivity.
     */
    public static String sharedImagePath;

    public static boolean isConnected(Context context) {
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
