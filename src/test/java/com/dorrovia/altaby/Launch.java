/*
 * Starts the first screen through create, start and resume as the launcher would, with
 * Robolectric's log copied to stdout. It then prints the title, whether the title bar shows, and
 * the URL and zoom setting of the first WebView in the content layout.
 */
package com.dorrovia.altaby;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the screen as Android starts its launcher activity, with the log on stdout, and prints what the screen
 * shows. Not a test: README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Log lines, such as the banner's LoadAd, print as they happen.
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        first screen = Robolectric.buildActivity(first.class, launcher).setup().get();
        // The content frame holds Form's LinearLayout, and the first WebViewer's WebView is its
        // first child.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) content.getChildAt(0);
        System.out.println("title: " + screen.getTitle());
        System.out.println("title bar: " + (screen.getActionBar().isShowing() ? "shown" : "hidden"));
        System.out.println("web view: " + webView.getUrl() + " (zoom controls "
                + (webView.getSettings().getDisplayZoomControls() ? "on" : "off") + ")");
    }
}
