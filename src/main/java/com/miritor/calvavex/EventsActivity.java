/*
 * Activity that loads the events page into a WebView and lets the back key walk the page history
 * before closing.
 */
package com.miritor.calvavex;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.miritor.utility.SquareImageButton;
import com.miritor.utility.global;

/**
 * Shows the events page of the site, in the user's language, inside a WebView (as BlogActivity
 * does for the blog).
 */
public class EventsActivity extends FragmentActivity {
    private WebView eventsWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        LinearLayout titlebar = (LinearLayout) findViewById(R.id.title_bar);
        ViewGroup.LayoutParams titleparams = titlebar.getLayoutParams();
        // Title bar height is 5/32 of the global.wid value; with 1080 it is 5400/32 = 168 after
        // integer division.
        titleparams.height = global.wid * 5 / 32;
        SquareImageButton back_btn = (SquareImageButton) findViewById(R.id.backButton);
        back_btn.setOnClickListener(v -> onBackPressed());
        eventsWebView = (WebView) findViewById(R.id.events_webview);
        // A plain WebViewClient keeps followed links inside this WebView rather than opening an
        // external browser.
        eventsWebView.setWebViewClient(new WebViewClient());
        eventsWebView.getSettings().setJavaScriptEnabled(true);
        eventsWebView.loadUrl(global.urlhost + "/" + global.userlanguage + "/events");
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one; only with no history left does the
        // activity close.
        if (eventsWebView.canGoBack()) {
            eventsWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
