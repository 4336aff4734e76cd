/*
 * Launches the app from its launcher intent and prints each screen's class name, plus every
 * non-empty text in its view tree, in depth-first order. It advances the main looper 2.5 s to pass
 * the splash delay and opens whatever activity the splash started. It then polls until the home
 * RecyclerView has children and prints that screen.
 */
package com.pelbevia.moonphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Not a test: README's start command. Starts the app from the launcher that its manifest names, under
 * Robolectric (its host here), follows the splash to the home screen and prints what that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Resolves the started activity's class from the intent's component name. asSubclass
        // throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The instanceof check sits in the loop condition, so plain views end the recursion with
        // no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        print(splash.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Activity home = open(shadowOf(splash).getNextStartedActivity());
        RecyclerView grid = home.findViewById(R.id.c_exgv_maindata);
        // Each round sleeps 10 ms of real time, giving work on other threads a chance to finish,
        // then runs main-looper tasks due within 10 ms. After 1000 rounds, about 10 s, it prints
        // the screen even if the grid is still empty.
        for (int i = 0; i < 1000 && grid.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        print(home.getWindow().getDecorView());
    }
}
