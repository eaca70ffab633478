package com.dorrovia.altaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ThunkableAdMobBanner;
import com.google.appinventor.components.runtime.WebViewer;
import com.google.appinventor.components.runtime.errors.YailRuntimeError;
import com.google.youngandroid.runtime;

import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.mapping.SimpleSymbol;
import gnu.mapping.WrongType;

import kawa.lib.misc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {
    static final String TITLE = "\u0627\u0644\u0627\u0648\u0644 \u0645\u062a\u0648\u0633\u0637";
    static final String HOME = "http://blog.example/2018/09/blog-post_64.html";

    @After
    public void leaveRepl() {
        runtime.$Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.FALSE;
    }

    static first launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(first.class, launcher).setup().get();
    }

    static WebView webView(first screen, int index) {
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) content.getChildAt(index);
    }

    static SimpleSymbol sym(String name) {
        return misc.string$To$Symbol(name);
    }

    static AlertDialog alert() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void launchSetsUpTheScreen() {
        first screen = launch();
        assertEquals(TITLE, screen.getTitle().toString());
        assertFalse(screen.getActionBar().isShowing());
        assertEquals(0xFF607D8B, screen.getWindow().getStatusBarColor());
        WebView web = webView(screen, 0);
        assertEquals(HOME, web.getUrl());
        assertFalse(web.getSettings().getDisplayZoomControls());
        assertSame(screen.Web_Viewer1, screen.lookupInFormEnvironment(sym("Web_Viewer1")));
        assertTrue(screen.AdMob_Banner1 instanceof ThunkableAdMobBanner);
        assertTrue(screen.global$Mnvar$Mnenvironment.isBound(sym("*the-null-value*")));
    }

    @Test
    public void initializeLoadsTheAd() {
        launch();
        assertTrue(log("ThunkableAdMobBanner"),
                log("ThunkableAdMobBanner").contains("LoadAd: ad unit ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX, test mode false"));
    }

    @Test
    public void backGoesBackThenClosesTheScreen() {
        first screen = launch();
        WebView web = webView(screen, 0);
        // The shadow WebView keeps no history of loadUrl: the home page goes in first, then the page followed.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("http://blog.example/next.html");
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(HOME, web.copyBackForwardList().getCurrentItem().getUrl());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
