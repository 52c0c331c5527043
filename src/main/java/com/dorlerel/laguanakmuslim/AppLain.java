/*
 * Shows the developer's store page as the whole screen: onCreate builds a WebView in code, makes
 * it the content view, then loads that page.
 */
package com.dorlerel.laguanakmuslim;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * "More apps": the developer's page in the store.
 */
public class AppLain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("https://play.google.com/store/apps/developer?id=Dorlerel");
    }
}
