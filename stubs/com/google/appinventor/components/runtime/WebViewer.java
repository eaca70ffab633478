// Stand-in for the App Inventor component runtime's WebViewer: an Android WebView in the screen.
package com.google.appinventor.components.runtime;

import android.webkit.WebView;

public class WebViewer implements Component {
    private final WebView webView;

    public WebViewer(Form container) {
        webView = new WebView(container);
        container.$add(webView);
    }

    // Loads the page.
    public void HomeUrl(String url) {
        // App Inventor's WebViewer also keeps the URL and clears the history before loading; this
        // stub only loads it.
        webView.loadUrl(url);
    }

    // Shows or hides the zoom controls.
    public void ZoomDisplay(boolean display) {
        webView.getSettings().setDisplayZoomControls(display);
    }

    public boolean CanGoBack() {
        return webView.canGoBack();
    }

    public void GoBack() {
        webView.goBack();
    }
}
