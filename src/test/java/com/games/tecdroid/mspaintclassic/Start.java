/*
 * After 3600 ms of looper time, enough for the splash delay, it walks five views in a fixed order.
 * For each it prints whether the view is VISIBLE (anything else counts as hidden) and its child
 * index in the splash panel's parent, where a higher index is drawn on top. For WebViews it also
 * prints the last URL loaded.
 */
package com.games.tecdroid.mspaintclassic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The program's start in its host: builds MainActivity, lets the splash timer run and
// prints what the screen then shows. Run: mvn -q test-compile exec:exec@start
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.loadingPanel).getParent();
        String[] names = {"splash", "loading circle", "canvas", "gallery", "banner"};
        int[] ids = {R.id.loadingPanel, R.id.loadingCiclePanel, R.id.webView, R.id.onlineGallery, R.id.adLayout};
        for (int i = 0; i < ids.length; i++) {
            View view = activity.findViewById(ids[i]);
            String state = names[i] + ": " + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                    + ", layer " + root.indexOfChild(view) + " of " + (root.getChildCount() - 1);
            if (view instanceof WebView) {
                state += ", loaded " + shadowOf((WebView) view).getLastLoadedUrl();
            }
            System.out.println(state);
        }
    }
}
