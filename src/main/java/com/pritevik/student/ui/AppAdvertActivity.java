/*
 * Shows a full-screen advert described by a JSON intent extra. It counts down to closing itself
 * and routes a banner tap to the matching screen. onCreate parses the extra with the REST API's
 * object mapper, loads the banner image with Glide, wires the two click listeners and starts a
 * one-second RxJava interval. The timer subscription is shared state: the tick handler, the skip
 * listener and onDestroy can each unsubscribe it.
 */
package com.pritevik.student.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.dialogs.AnalyticsEvents;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.found.SpecialTopicListActivity;
import com.pritevik.student.ui.found.TopicCommentListActivity;
import com.pritevik.student.ui.found.TopicDetailActivity;
import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.JsonNode;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.Sdk23ListenersKt;
import org.jetbrains.anko.internals.AnkoInternals;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public final class AppAdvertActivity extends BaseActivity {
    /**
     * Countdown length used when the JSON has no time field.
     */
    private final int DEFAULT_SKIP_SECONDS = 5;
    private int remainingSeconds = DEFAULT_SKIP_SECONDS;
    /**
     * Set in onCreate; it stays null if onCreate failed before the timer started.
     */
    private Subscription timerSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The try covers the whole body, super.onCreate included, and its catch exists only to
        // rethrow.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_app_advert);
            JsonNode json = AmigoRestApi.INSTANCE.createObjectMapper().readTree(getIntent().getStringExtra(Companion.getExtraJson()));
            // A missing time field gives the default of 5. A present value that is not an integer
            // makes parseInt throw, which leaves onCreate through the catch below.
            this.remainingSeconds = Integer.parseInt(json.path("time").asText(String.valueOf(DEFAULT_SKIP_SECONDS)));
            Glide.with((FragmentActivity) this).load(json.get("banner").asText()).crossFade().into((ImageView) findCachedViewById(com.pritevik.student.R.id.bannerImage));
            TextView timeView = (TextView) findCachedViewById(com.pritevik.student.R.id.timeView);
            // Shows the starting count, followed by a fixed label, before the first tick arrives
            // one second later.
            timeView.setText(String.valueOf(this.remainingSeconds) + "  跳过");
            Sdk23ListenersKt.onClick((ImageView) findCachedViewById(com.pritevik.student.R.id.bannerImage), (Function1) new BannerClickListener(json));
            Sdk23ListenersKt.onClick((TextView) findCachedViewById(com.pritevik.student.R.id.timeView), (Function1) new TimeClickListener());
            // The interval emits 0, 1, 2 and so on, one value per second, starting one second
            // after subscribe. observeOn moves handleTick to the main thread so it can update the
            // view.
            this.timerSubscription = Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((Action1) new Action1() {
                public final void handleTick(Long seconds) {
                    TextView timeView = (TextView) findCachedViewById(com.pritevik.student.R.id.timeView);
                    // The shown value is remainingSeconds minus the tick. With 5, the ticks show
                    // 5, 4, 3, 2, 1, 0. Tick 5 arrives about six seconds after start; it stops the
                    // timer and closes the screen.
                    timeView.setText(String.valueOf(AppAdvertActivity.this.remainingSeconds - seconds.longValue()) + "  跳过");
                    if (AppAdvertActivity.this.remainingSeconds - seconds.longValue() == 0L) {
                        if (AppAdvertActivity.this.timerSubscription != null) {
                            Subscription subs = AppAdvertActivity.this.timerSubscription;
                            if (subs != null) {
                                subs.unsubscribe();
                            }
                        }
                        AppAdvertActivity.this.finish();
                    }
                }

                @Override
                public void call(Object seconds) {
                    this.handleTick((Long) seconds);
                }
            });
        } catch (Throwable thrown) {
            // checked exceptions from readTree are passed on unchanged
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick touches the views or calls finish after the activity is
        // destroyed.
        if (this.timerSubscription != null) {
            this.timerSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Rethrows any Throwable without wrapping it. The cast to the type parameter is unchecked, so
     * checked exceptions pass through without a throws clause at the call site. The method never
     * returns; the throw at the call site makes the catch block end abruptly.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Intent extra key for the advert JSON. It is assigned in the static block and read through
     * Companion.getExtraJson.
     */
    private static String EXTRA_JSON;
    public static final AppAdvertActivity.AppAdvertCompanion Companion = new AppAdvertActivity.AppAdvertCompanion(null);

    public static final class AppAdvertCompanion {
        public final String getExtraJson() {
            return AppAdvertActivity.EXTRA_JSON;
        }

        private AppAdvertCompanion() {}

        public AppAdvertCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        EXTRA_JSON = "arg_json";
    }

    /**
     * Click handler for the banner; it keeps the parsed advert JSON to choose the target screen.
     */
    final class BannerClickListener extends Lambda implements Function1 {
        private final JsonNode json;

        public Object invoke(Object view) {
            this.handleClick((View) view);
            return Unit.INSTANCE;
        }

        /**
         * Chooses a destination by the type field. Type 1 opens a topic and type 2 a comment list,
         * both keyed by cid. Type 3 opens AmigoWebActivity with url, title and the stored user
         * token. Type 4 logs an analytics event, then opens a special topic list with title and
         * cid. Any other type opens nothing. In every case the advert screen then finishes, and
         * its onDestroy stops the timer.
         */
        public final void handleClick(View view) {
            String type = this.json.get("type").asText();
            if (type != null) {
                switch (type) {
                    case "1":
                        AppAdvertActivity.this.startActivity(
                                AnkoInternals.createIntent(AppAdvertActivity.this, TopicDetailActivity.class,
                                        new Pair[]{TuplesKt.to(TopicDetailActivity.ARG_TOPIC_ID, this.json.get("cid").asText())}));
                        break;
                    case "2":
                        AppAdvertActivity.this.startActivity(
                                AnkoInternals.createIntent(AppAdvertActivity.this, TopicCommentListActivity.class,
                                        new Pair[]{TuplesKt.to(TopicCommentListActivity.ARG_POST_ID, this.json.get("cid").asText())}));
                        break;
                    case "3":
                        AppAdvertActivity.this.startActivity(
                                AnkoInternals.createIntent(AppAdvertActivity.this, AmigoWebActivity.class,
                                        new Pair[]{TuplesKt.to(AmigoWebActivity.EXTRA_URL, this.json.get("url").asText()), TuplesKt.to(AmigoWebActivity.EXTRA_TITLE, this.json.get("title").asText()), TuplesKt.to(AmigoWebActivity.EXTRA_TOKEN, AccountHelper.INSTANCE.getUserToken(AppAdvertActivity.this))}));
                        break;
                    case "4":
                        TCAgent.onEvent(AppAdvertActivity.this, AnalyticsEvents.ADVERT_SPECIAL_TOPIC);
                        AppAdvertActivity.this.startActivity(
                                AnkoInternals.createIntent(AppAdvertActivity.this, SpecialTopicListActivity.class,
                                        new Pair[]{TuplesKt.to(SpecialTopicListActivity.Companion.getTITLE(), this.json.get("title").asText()), TuplesKt.to(SpecialTopicListActivity.Companion.getTOPIC_TYPE(), this.json.get("cid").asText())}));
                        break;
                    default:
                        break;
                }
            }
            AppAdvertActivity.this.finish();
        }

        BannerClickListener(JsonNode json) {
            super(1);
            this.json = json;
        }

    }

    /**
     * Skip handler: it stops the timer first so no tick runs after the tap, then closes the
     * screen.
     */
    final class TimeClickListener extends Lambda implements Function1 {
        public Object invoke(Object view) {
            this.handleClick((View) view);
            return Unit.INSTANCE;
        }

        public final void handleClick(View view) {
            if (AppAdvertActivity.this.timerSubscription != null) {
                Subscription subs = AppAdvertActivity.this.timerSubscription;
                if (subs != null) {
                    subs.unsubscribe();
                }
            }
            AppAdvertActivity.this.finish();
        }

        TimeClickListener() {
            super(1);
        }

    }

    private HashMap viewCache4;

    /**
     * View cache for this activity, keyed by id. Null lookups are stored but still lead to a fresh
     * findViewById.
     */
    @Override
    public View findCachedViewById(int p1) {
        if (viewCache4 == null) viewCache4 = new HashMap();
        View cachedView = (View) viewCache4.get(p1);
        if (cachedView != null) return cachedView;
        View view = findViewById(p1);
        viewCache4.put(p1, view);
        return view;
    }
}
