/*
 * Shows a web page at global.urlhost plus the blog_link string in a WebView with JavaScript on,
 * under a title bar sized from the screen width. Back, from either the on-screen button or the
 * system key, steps through the page history before leaving the activity.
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

public class BlogActivity extends FragmentActivity {
    private WebView blogWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
		// Height is 5/32 of global.wid, multiplied first so integer division loses less: a width
		// of 1080 gives 5400 / 32 = 168.
		int toolbar_height = global.wid * 5 / 32;
        LinearLayout titlebar = (LinearLayout) findViewById(R.id.title_bar);
        ViewGroup.LayoutParams titleparams = titlebar.getLayoutParams();
        // The params object is changed in place before the first layout pass.
        titleparams.height = toolbar_height;
        SquareImageButton back_btn = (SquareImageButton) findViewById(R.id.backButton);
        back_btn.setOnClickListener(v -> onBackPressed());
        blogWebView = (WebView) findViewById(R.id.blog_webview);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // another app.
        blogWebView.setWebViewClient(new WebViewClient());
        blogWebView.getSettings().setJavaScriptEnabled(true);
        blogWebView.loadUrl(global.urlhost + getString(R.string.blog_link));
    }

    @Override
    public void onBackPressed() {
        // Only when no earlier page is left does Back close the activity.
        if(blogWebView.canGoBack()) {
            blogWebView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }
}
