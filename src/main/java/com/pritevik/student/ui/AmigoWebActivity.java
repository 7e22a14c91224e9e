/*
 * Shows a web page inside the app, with a toolbar title and a login hook into the page. onCreate
 * reads the title, url and optional token extras and attaches the AccountPresenter. It builds the
 * WebView in code with JavaScript on and zoom off, then inserts it into the webFrame container.
 * When the presenter reports a User, UserLoginCallback calls the page's loginSuccess script with
 * that user's token. onDestroy detaches the presenter and tears the WebView down; the field is
 * then null, so later callbacks do nothing.
 */
package com.pritevik.student.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pritevik.amigodata.bean.User;
import com.pritevik.student.online.R;
import com.pritevik.student.present.AccountPresenter;

import java.util.HashMap;

public final class AmigoWebActivity extends BaseActivity {
    /**
     * Created with the activity, attached in onCreate and detached in onDestroy.
     */
    private final AccountPresenter presenter = new AccountPresenter();
    /**
     * Null before onCreate and after onDestroy, which is why each use checks it first.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amigo_web);
        setSupportActionBar((Toolbar) findCachedViewById(com.pritevik.student.R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");
                }
            }
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView textView = (TextView) findCachedViewById(com.pritevik.student.R.id.toolbarTitleView);
        if (textView != null) {
            // A missing or empty title falls back to the default_web_title string.
            textView.setText((CharSequence) (TextUtils.isEmpty(title) ? getString(R.string.default_web_title) : title));
        }
        this.presenter.attach(this);
        this.presenter.setUserCallback(new UserLoginCallback());
        this.webView = new WebView(this);
        WebView wv = this.webView;
        if (wv != null) {
            WebSettings settings = wv.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
                settings.setSupportZoom(false);
            }
            // Page scripts can reach the JavascriptBridge under the global name amigo.
            wv.addJavascriptInterface(new AmigoWebActivity.JavascriptBridge(this), "amigo");
        }
        wv = this.webView;
        if (wv != null) {
            wv.setWebChromeClient(new WebChromeClient());
        }
        wv = this.webView;
        if (wv != null) {
            wv.setWebViewClient((WebViewClient) new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ProgressBar progressBar = (ProgressBar) findCachedViewById(com.pritevik.student.R.id.progressbar);
                    // Hides the loading bar when a page finishes. Later page loads leave it
                    // hidden.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        String token = getIntent().getStringExtra(EXTRA_TOKEN);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // The token is appended as an extra query parameter, so the url is expected to already
        // contain a query. For example, page?a=1 with token abc becomes page?a=1&token=abc.
        if (!TextUtils.isEmpty(token)) {
            url = url + "&token=" + token;
        }
        // After loading, the WebView is added at index 0 of webFrame, so it is drawn beneath any
        // other children of that frame.
        wv = this.webView;
        if (wv != null) {
            wv.loadUrl(url);
        }
        ((FrameLayout) findCachedViewById(com.pritevik.student.R.id.webFrame)).addView(this.webView, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.presenter.detach();
        // The frame's views are removed before destroy so the WebView is detached when destroyed.
        // The field is then nulled so a late login callback finds no view.
        if (this.webView != null) {
            ((FrameLayout) findCachedViewById(com.pritevik.student.R.id.webFrame)).removeAllViews();
            WebView wv = this.webView;
            if (wv != null) {
                wv.destroy();
            }
            this.webView = (WebView) null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // For the home item this returns true after onBackPressed without passing the item to the
        // superclass. Any other item goes to the superclass.
        if (Intrinsics.areEqual(item != null ? Integer.valueOf(item.getItemId()) : null, Integer.valueOf(
                android.R.id.home))) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Registered with the presenter as its user callback; invoke casts its argument to User.
     */
    final class UserLoginCallback extends Lambda implements Function1 {
        UserLoginCallback() {
            super(1);
        }

        public Object invoke(Object user) {
            onUser((User) user);
            return Unit.INSTANCE;
        }

        public final void onUser(User user) {
            final WebView wv = AmigoWebActivity.this.webView;
            if (wv != null) {
                // Runs the page's loginSuccess function with the user's token as a single-quoted
                // string argument.
                wv.loadUrl("javascript:loginSuccess('" + user.getToken() + "')");
            }
        }
    }

    /**
     * Object exposed to page scripts under the name amigo; it keeps the context it was created
     * with.
     */
    public final class JavascriptBridge {
        private final Context context;

        public JavascriptBridge(Context context) {
            this.context = context;
        }
    }

    private HashMap viewCache3;

    /**
     * Caches each looked-up view by id in this activity's own map. A null result is stored but
     * does not count as a hit, so a missing id is searched again on every call.
     */
    @Override
    public View findCachedViewById(int p1) {
        if (viewCache3 == null) viewCache3 = new HashMap();

        View cachedView = (View) viewCache3.get(p1);
        if (cachedView != null) return cachedView;

        View view = findViewById(p1);
        this.viewCache3.put(p1, view);
        return view;
    }

    public static final AmigoWebActivity.AmigoWebCompanion Companion = new AmigoWebActivity.AmigoWebCompanion(null);
    /**
     * Intent extra keys read in onCreate; the token is optional.
     */
    public static final String EXTRA_TOKEN = "arg_token";
    public static final String EXTRA_TITLE = "arg_title";
    public static final String EXTRA_URL = "arg_url";

    public static final class AmigoWebCompanion {
        private AmigoWebCompanion() {}

        public AmigoWebCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
