/*
 * Robolectric tests of the home screen's more-apps grid against a real HTTP server on this
 * machine. @Before clears the static StartAppActivity.apps list, starts an HttpServer on a free
 * port serving the body field at /apps.json, points ConnectionUtils.jsonUrl at it and builds a
 * ten-entry feed. Because the response arrives asynchronously, openGrid alternates short sleeps
 * with main-looper idles until the RecyclerView has an adapter. Tests cover the online grid and
 * the copy saved to preferences, the offline fallback to that copy, a non-JSON body, refetching on
 * a connectivity broadcast, and taps that open a link online or show a toast offline.
 */
package com.pelbevia.moonphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbevia.moonphotoeditor.MainApps.ConnectionUtils;
import com.pelbevia.moonphotoeditor.MainApps.StartAppActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private HttpServer server;
    private byte[] body;

    @Before
    public void serveFeed() throws Exception {
        // apps is static, so entries from an earlier test would otherwise remain.
        StartAppActivity.apps.clear();
        // Port 0 asks the system for any free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/apps.json", exchange -> {
            // The handler reads body at request time, so a test can replace it before starting the
            // activity.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response.
            exchange.close();
        });
        server.start();
        // jsonUrl is static, so each test points it at this server's port.
        ConnectionUtils.jsonUrl = "http://localhost:" + server.getAddress().getPort() + "/apps.json";
        StringBuilder feed = new StringBuilder("{\"bestframe\": [");
        for (int i = 0; i < 10; i++) {
            feed.append(i == 0 ? "" : ",").append("{\"app_name\": \"App ").append(i)
                    .append("\", \"app_links\": \"market://details?id=app").append(i).append("\", \"app_icon\": \"\"}");
        }
        body = feed.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    @After
    public void stopFeed() {
        server.stop(0);
    }

    private static ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Starts the home screen and runs the main looper until the grid has its adapter. */
    private static RecyclerView openGrid(StartAppActivity activity) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.c_exgv_maindata);
        // 500 rounds of 10 ms bound the wait at about five seconds before the assertion fails.
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(grid.getAdapter());
        return grid;
    }

    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only cells the RecyclerView has laid out are counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.c_appname)).getText().toString());
        }
        return names;
    }

    @Test
    public void onlineShowsFirstEightAndSavesWholeList() throws Exception {
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        RecyclerView grid = openGrid(activity);
        // Ten entries are served but the grid shows the first eight.
        assertEquals(List.of("App 0", "App 1", "App 2", "App 3", "App 4", "App 5", "App 6", "App 7"), names(grid));
        String saved = PreferenceManager.getDefaultSharedPreferences(activity).getString(StartAppActivity.appListKey, null);
        // The whole list of ten is saved in preferences as a JSON array under appListKey.
        assertEquals(10, new JSONArray(saved).length());
    }

    @Test
    public void offlineShowsSavedList() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(StartAppActivity.appListKey, "[{\"name\":\"Saved\",\"link\":\"market://details?id=saved\",\"icon\":\"\"}]").commit();
        // Offline, the grid is built from the saved copy.
        network().setActiveNetworkInfo(null);
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        assertEquals(List.of("Saved"), names(openGrid(activity)));
    }

    @Test
    public void bodyThatIsNotJsonLeavesEmptyGrid() throws Exception {
        // A body that is not a JSON object makes JsonFetcher return null.
        body = "<html>moved</html>".getBytes(StandardCharsets.UTF_8);
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // The grid still gets an adapter, but with no items.
        assertEquals(0, openGrid(activity).getAdapter().getItemCount());
    }

    @Test
    public void connectivityBroadcastRefetches() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later in the test.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network().setActiveNetworkInfo(null);
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.c_exgv_maindata);
        // Offline and with nothing saved, no adapter is set at start.
        assertEquals(null, grid.getAdapter());
        network().setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Four seconds of idle time let the refetch that the broadcast starts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(8, names(openGrid(activity)).size());
    }

    @Test
    public void tapOpensLinkOnlineAndToastsOffline() throws Exception {
        StartAppActivity activity = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        RecyclerView grid = openGrid(activity);
        shadowOf(activity).clearNextStartedActivities();
        // Tapping the third cell opens App 2's link.
        grid.getChildAt(2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=app2", opened.getDataString());

        // Once offline, the same tap starts nothing and only shows the toast.
        network().setActiveNetworkInfo(null);
        grid.getChildAt(2).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
    }
}
