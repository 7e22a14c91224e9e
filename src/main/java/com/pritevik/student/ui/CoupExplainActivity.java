/*
 * Shows a page from one fixed address in a MultiStateView, with the toolbar's up arrow acting as
 * back. CoupExplainWebViewClient keeps followed links in the same WebView and sets the container
 * to content when a page finishes or to error when loading fails. The WebView is built in code and
 * torn down in onDestroy.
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

public class CoupExplainActivity extends BaseActvity {
    private WebView webView;
    MultiStateView webContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_ment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        webContainer = (MultiStateView) findViewById(R.id.frame_web);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CoupExplainWebViewClient(this));
        // The address is fixed; nothing is read from the intent.
        webView.loadUrl("http://www.voucher-site.example/home/index/article?ac=voucher_desc");
        webContainer.addView(webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the container before destroying the view; the reset to null makes a repeated
        // teardown do nothing.
        if(webView != null) {
            webContainer.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handler = false;
        // The up arrow is handled as back and consumed; other items go to the base class.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            handler = true;
        } else {
            handler = super.onOptionsItemSelected(item);
        }
        return handler;
    }

    /** Keeps the explanation's links in this screen and shows the page once it has loaded. */
    static final class CoupExplainWebViewClient extends WebViewClient {
        private final CoupExplainActivity activity;

        CoupExplainWebViewClient(CoupExplainActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView's own handling, so the link is loaded here by hand
            // and every followed link stays in this view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Sets CONTENT whatever the current state, so an ERROR set earlier is replaced if
            // onPageFinished comes after it.
            activity.webContainer.setViewState(MultiStateView.ViewState.CONTENT);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            activity.webContainer.setViewState(MultiStateView.ViewState.ERROR);
        }
    }
}
