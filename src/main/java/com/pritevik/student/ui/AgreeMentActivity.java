/*
 * Shows a web page whose address comes in the starting intent under URL_EXTRA, inside a
 * MultiStateView that moves from loading to content or error as the page loads. onCreate builds
 * the WebView in code and adds it to the container, AgreementWebViewClient reports the load result
 * back through the activity's webContainer field, and onDestroy detaches and destroys the view.
 * The toolbar's up arrow acts as the back button.
 */
package com.pritevik.student.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.view.MultiStateView;

public class AgreeMentActivity extends BaseActvity {
    private WebView webView;
    MultiStateView webContainer;
    public static final String URL_EXTRA = "arg_url";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_ment);
        // A missing extra gives null here, and that null is passed straight to loadUrl.
        String url = getIntent().getStringExtra(URL_EXTRA);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);

        webContainer = (MultiStateView) findViewById(R.id.frame_web);
        // The WebView exists only in code, not in the layout; the container is its one parent,
        // which onDestroy empties before destroying the view.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new AgreementWebViewClient(this));
        webView.loadUrl(url);
        webContainer.addView(webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset to null make a repeated teardown do nothing.
        if(webView != null) {
            webContainer.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handler = false;
        // The up arrow is handled as back and reported as consumed; every other item goes to the
        // base class.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            handler = true;
        } else {
            handler = super.onOptionsItemSelected(item);
        }
        return handler;
    }

    /** Shows the page once it has loaded, the error view when it cannot load. */
    static final class AgreementWebViewClient extends WebViewClient {
        private final AgreeMentActivity activity;

        AgreementWebViewClient(AgreeMentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a container still in LOADING moves to CONTENT, so an ERROR set by
            // onReceivedError stays on screen when onPageFinished follows it.
            if (activity.webContainer.getViewState() == MultiStateView.ViewState.LOADING) {
                activity.webContainer.setViewState(MultiStateView.ViewState.CONTENT);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            activity.webContainer.setViewState(MultiStateView.ViewState.ERROR);
        }
    }
}
