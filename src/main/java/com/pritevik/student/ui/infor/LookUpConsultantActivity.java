/*
 * Shows one consultant's profile, passed in the launching intent, under a collapsing app bar with
 * a tab pager, and lets the user follow the consultant or start creating a service for them.
 * onCreate attaches to the application's presenter and registers for refreshed profiles on the
 * event bus. It then parses a cached profile on an io thread and asks the callbacks for a fresh
 * one. Every non-null profile that arrives goes through setConsultant, which refreshes the
 * presenter, the tags, the avatar and the rating. An enter animation grows the content from a
 * given point and slides the parts in, back plays the slides in reverse before leaving, and a
 * fully collapsed app bar swaps in the title and the follow menu.
 */
package com.pritevik.student.ui.infor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.databinding.LookUpConsultantBinding;
import com.pritevik.student.online.R;
import com.pritevik.student.presenter.ConsultantPresenter;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.ui.services.CreateServiceActivity;
import com.bumptech.glide.Glide;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.ConsultantTarget;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.contract.consultant.ConsultantInfoCallbacks;
import com.zenvavex.base.contract.consultant.ConsultantInfoView;
import com.pritevik.amigodata.bus.EventBus;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.zenvavex.base.view.RevealBackgroundView;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.tendcloud.tenddata.TCAgent;
import com.zenvavex.base.common.ResponseParser;

/**
 * 查看顾问信息
 */
public class LookUpConsultantActivity extends BaseActvity
        implements ConsultantInfoView, RevealBackgroundView.OnStateChangeListener {

    /**
     * Intent extra holding an int array; playEnterAnimation uses its element 1 as the y pivot the
     * content grows from, so the array needs at least two elements.
     */
    public static final String DRAWING_START_LOCATION_EXTRA = "arg_drawing_start_loaction";
    /**
     * Intent extra with the consultant as a Parcelable; setupViews and loadCachedConsultant
     * dereference it, so it must be present.
     */
    public static final String CONSULTANT_EXTRA = "arg_consultant";

    /**
     * Set through setCallbacks; setupViews hands the presenter whatever this holds then, and
     * ConsultantInfoOnSubscribe skips the fresh load while it is null.
     */
    ConsultantInfoCallbacks callbacks;
    LookUpConsultantBinding binding;

    /**
     * defer builds a new ConsultantVisibilityOnSubscribe for each subscription, so each subscriber
     * gets a login check made at that moment, not one made when the field was set; bindActivity
     * ties delivery to this activity.
     */
    Observable<Boolean> visibilitySubject = AppObservable.bindActivity(this, Observable.defer(this::buildLoader));

    /**
     * Replaced as a whole by setConsultant, while the pager adapter keeps the instance it was
     * built with.
     */
    User consultant;
    /**
     * True once the app bar is fully collapsed; onCreateOptionsMenu adds menu items only then.
     */
    private boolean titleCollapsed = false;

    /**
     * Kept so onDestroy can unregister exactly the stream registered under the same action key.
     */
    private Observable<User> userInfoSubscription;
    private MaterialDialog dialog;
    private ConsultantPagerAdapter pagerAdapter;
    private ConsultantPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TCAgent.onEvent(this, "ConsultantInfo");
        // The binding must exist before setupViews and the pre-draw listener reach its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_look_up_consultant);
        consultant = getIntent().getParcelableExtra(CONSULTANT_EXTRA);
        // Attached before setupViews, so the presenter built there gets the callbacks field as it
        // stands after the attach.
        AmigoApplication.from(this).getConsultantInfoPresenter().attachView(this);
        setupViews();
        // Registered before loadCachedConsultant requests a fresh profile, so a profile published
        // under this key after that request is not missed.
        userInfoSubscription = EventBus.getInstance().register("com.example.base.refresh_user_info_action", User.class);
        // Deliveries move to the main thread because onUserLoaded touches views.
        userInfoSubscription.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onUserLoaded);
        loadCachedConsultant();

        // Waits for the first pre-draw, when views have sizes, before the enter animation sets its
        // start positions.
        binding.contentLayout.getViewTreeObserver().addOnPreDrawListener(new EnterPreDrawListener(this));
    }

    final Observable<Boolean> buildLoader() {
        return Observable.create(new ConsultantVisibilityOnSubscribe(this));
    }

    private void onUserLoaded(User user) {
        // Null bus values are dropped, so setConsultant never receives null from here.
        if(user != null) {
            setConsultant(user);
        }
    }

    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key and stream onCreate registered, then detaches from the presenter
        // attached there.
        EventBus.getInstance().unregister("com.example.base.refresh_user_info_action", userInfoSubscription);
        AmigoApplication.from(this).getConsultantInfoPresenter().detachView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before collapse the menu stays empty; collect 1 picks the menu for an already followed
        // consultant, any other value the plain one.
        if(titleCollapsed) {
            if(consultant.collect == 1){
                getMenuInflater().inflate(R.menu.consultainfor_attentioned_menu, menu);
            }else {
                getMenuInflater().inflate(R.menu.consultainfor_menu, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Reverses the enter positions: the button and the pager slide down by the screen height
        // and the app bar up by 300 dp, each over 200 ms.
        binding.createServiceButton.animate()
                .translationY(getWindowManager().getDefaultDisplay().getHeight())
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .start();

        // The app bar starts 100 ms after the other two.
        binding.appBarLayout.animate()
                .translationY(DisplayUtils.dip2px(LookUpConsultantActivity.this, -300))
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .setStartDelay(100)
                .start();

        // Only this animation's end runs the base back handling, so the screen leaves once the
        // pager has slid out, 200 ms after the press.
        binding.viewPager.animate()
                .translationY(getWindowManager().getDefaultDisplay().getHeight())
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LookUpConsultantActivity.super.onBackPressed();
                    }
                })
                .start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same animated back path.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.attention_menu) {
            // presenter is created in setupViews; the check covers a tap before that.
            if(presenter != null) {
                presenter.toggleAttention(consultant);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setupViews() {
        // The toolbar must be the support action bar before getSupportActionBar is used below.
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The adapter keeps the consultant it is given here for the pages it creates.
        pagerAdapter = new ConsultantPagerAdapter(this, consultant);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);

        // Created before the data binding and setConsultant use it; setConsultant later relies on
        // it being non-null.
        presenter = new ConsultantPresenter(this, callbacks, visibilitySubject);
        binding.setPresenter(presenter);
        presenter.setConsultant(consultant);

        // A null headimg loads an empty string, so only the round placeholder shows; dontAnimate
        // shows the result without a cross-fade.
        Glide.with(this).load(consultant.headimg == null ? "" : consultant.headimg.thumb)
                .bitmapTransform(new CropCircleTransformation(Glide.get(LookUpConsultantActivity.this).getBitmapPool()))
                .placeholder(R.mipmap.default_user_head_pic_cricle)
                .dontAnimate().into(binding.headImage);

        // Every click goes to startCreateService, which checks the login first.
        ViewObservable.clicks(binding.createServiceButton).subscribe(this::startCreateService);

        refreshTargets();
        // The built dialog is kept in dialog and exposed through getDialog.
        showProgressDialog();
        setupCollapsingToolbar();
    }

    private void startCreateService(OnClickEvent event) {
        // Only a signed-in user gets through; the consultant travels as a Parcelable under
        // "arg_c_uid", and the null options bundle starts it without a shared transition.
        if(UserSession.checkLogin(this)) {
            ActivityCompat.startActivity(this, new Intent(this, CreateServiceActivity.class)
                    .putExtra("arg_c_uid", consultant),
                    null);
        }
    }

    private void refreshTargets() {
        // A null target list leaves the current tags as they are; otherwise the container is
        // cleared first, so repeated refreshes from setConsultant do not duplicate tags.
        if(consultant.target != null) {
            binding.targetContainer.removeAllViews();
            // Observable.from emits synchronously here: one addTargetTag per target, in list
            // order.
            Observable.from(consultant.target).subscribe(this::addTargetTag);
        }
    }

    private void addTargetTag(ConsultantTarget task) {
        binding.targetContainer.addView(createTagView(task.name));
    }

    void setupCollapsingToolbar() {
        // Both titles are blanked here; onOffsetChanged sets the name only when fully collapsed.
        binding.collapsingToolbar.setTitleEnabled(false);
        getSupportActionBar().setTitle("");
        binding.appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
    }

    /**
     * Offset 0 means fully expanded. Fully collapsed is the negative of the app bar height minus
     * the toolbar and tab heights. For example, 600 - 112 - 96 gives -392. Offsets in between
     * change nothing, so the title and menu keep their last state; so does the state already
     * shown (each layout reports the offset again, and setting it again would lay out again).
     */
    final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if(verticalOffset == 0 && titleCollapsed) {
            titleCollapsed = false;
            getSupportActionBar().setTitle("");
            invalidateOptionsMenu();
        } else if(!titleCollapsed && verticalOffset == -(appBarLayout.getHeight() - binding.toolbar.getHeight() - binding.tabLayout.getHeight())) {
            titleCollapsed = true;
            getSupportActionBar().setTitle(consultant.uname);
            invalidateOptionsMenu();
        }
    }

    /**
     * Builds one tag: 12 sp white text on the orange background, 4 dp horizontal and 2 dp vertical
     * padding, and 4 dp margins on each side, so neighbouring tags sit 8 dp apart, centred in the
     * row.
     */
    private View createTagView(String tag) {
        TextView tv = new TextView(this);
        tv.setText(tag);
        tv.setBackgroundResource(R.drawable.consultant_tag_orange_background);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(12);
        int horizontalPadding = DisplayUtils.dip2px(this, 4);
        int verticalPadding = DisplayUtils.dip2px(this, 2);
        tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dip2px(this, 4);
        params.rightMargin = DisplayUtils.dip2px(this, 4);
        params.gravity = Gravity.CENTER;
        tv.setLayoutParams(params);

        return tv;
    }

    final void playEnterAnimation() {
        // Element 1 of the start location becomes the pivot, so the content grows vertically from
        // that point, starting at 10% of its height.
        int[] startingLocation = getIntent().getIntArrayExtra(DRAWING_START_LOCATION_EXTRA);
        binding.contentLayout.setScaleY(0.1f);
        binding.contentLayout.setPivotY(startingLocation[1]);
        // The app bar, pager and button are parked off-screen; EnterAnimatorListener slides them
        // back after the 100 ms grow.
        binding.appBarLayout.setTranslationY(DisplayUtils.dip2px(this, -300));
        binding.viewPager.setTranslationY(getWindowManager().getDefaultDisplay().getHeight());
        binding.createServiceButton.setTranslationY(getWindowManager().getDefaultDisplay().getHeight());

        binding.contentLayout.animate()
                .scaleY(1)
                .setDuration(100)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new EnterAnimatorListener(this))
                .start();
    }

    @Override
    public void onError(String message) {
        // Closes the wait and shows the message briefly; the shown profile stays as it was.
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCallbacks(ConsultantInfoCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onStateChange(int state) {
        // Only state 2 shows the content; every other state hides it with GONE.
        if (2 == state) {
            binding.contentLayout.setVisibility(View.VISIBLE);
        } else {
            binding.contentLayout.setVisibility(View.GONE);
        }
    }

    private void showProgressDialog() {
        dialog = DialogHelper.buildConsultantDialog(this, new ConsultantDialogCallback(this));
    }

    /**
     * Receives every error from reading, parsing or requesting in loadCachedConsultant and drops
     * it.
     */
    private static  void ignoreError(Throwable e) {

    }

    /**
     * The argument is the cached profile text from loadCachedConsultant; it becomes
     * ConsultantInfoOnSubscribe's cache field.
     */
    final Observable<User> createFetchObservable(String token) {
        return Observable.create(new ConsultantInfoOnSubscribe(this, token));
    }

    private void loadCachedConsultant() {
        // Observable.just evaluates its argument at once, so the cache read runs on the calling
        // main thread; parsing and the fresh request run on an io thread, and results come back on
        // the main thread. The key adds the uid, giving each consultant its own entry.
        Observable.just(CacheManager.getInstance().get("consultant_infor_cache" + consultant.uid))
                .flatMap(this::createFetchObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateConsultant, LookUpConsultantActivity::ignoreError);
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    private void updateConsultant(User user) {
        setConsultant(user);
    }

    @Override
    public void onAttentionAdded(String message) {
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        consultant.collect = 1;
        // Pre-increment, so the text shows the new count: 5 followers become 6, in the field and
        // on screen.
        binding.attentionCountSwitcher.setText(getString(R.string.attention_content, String.valueOf(++consultant.collect_count)));
        animateCollectButton();
        // Rebuilds the menu so that, when collapsed, the followed or plain variant matches
        // collect.
        invalidateOptionsMenu();
    }

    @Override
    public void onAttentionRemoved(String message) {
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        consultant.collect = 0;
        // The same for removal: 6 becomes 5.
        binding.attentionCountSwitcher.setText(getString(R.string.attention_content, String.valueOf(--consultant.collect_count)));
        animateCollectButton();
        invalidateOptionsMenu();
    }

    private void animateCollectButton() {
        AnimatorSet set = new AnimatorSet();

        // Rotation runs for 300 ms first, then both scale animations run together from 20% to full
        // size with overshoot, so the whole effect lasts 600 ms.
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(binding.attentionIcon, "rotation", 0f, 360f);
        rotationAnim.setDuration(300);
        rotationAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(binding.attentionIcon, "scaleX", 0.2f, 1f);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(new OvershootInterpolator(4));

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(binding.attentionIcon, "scaleY", 0.2f, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(new OvershootInterpolator(4));
        // Only the Y scale carries the end listener, so the presenter refresh runs once per
        // effect.
        bounceAnimY.addListener(new AttentionAnimatorListener(this));

        set.play(rotationAnim);
        set.play(bounceAnimX).with(bounceAnimY).after(rotationAnim);
        set.start();
    }

    private void setConsultant(User consultant) {
        // setupViews creates the presenter before any load starts, so it exists when this runs.
        this.consultant = consultant;
        presenter.setConsultant(this.consultant);
        refreshTargets();
        Glide.with(this).load(this.consultant.headimg == null ? "" : this.consultant.headimg.thumb)
                .bitmapTransform(new CropCircleTransformation(Glide.get(LookUpConsultantActivity.this).getBitmapPool()))
                .placeholder(R.mipmap.default_user_head_pic_cricle)
                .into(binding.headImage);
        // The rating is the mean of the three scores; for example 4, 5 and 3 give 4.
        binding.ratingBar.setRating(((this.consultant.score_1 + this.consultant.score_2 + this.consultant.score_3) / 3));
        // Applies pending binding changes now instead of at the next frame.
        binding.executePendingBindings();
    }

    /**
     * Pages are plain views, not fragments: the tab count comes from the consultantinfor_tabs
     * array, position 1 is the photo page and every other position the content page.
     */
    private static class ConsultantPagerAdapter extends PagerAdapter {
        private String[] tabTitles;
        private User consultant;

        public ConsultantPagerAdapter(Context context, User consultant){
            this.consultant = consultant;
            tabTitles = context.getResources().getStringArray(R.array.consultantinfor_tabs);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager drops pages here and rebuilds them through createPage when needed.
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public View createPage(ViewGroup parent, int position) {
            View tabView = null;
            if(position == 1) {
                // Inflated without attaching, then added below, because the pager expects
                // instantiateItem to put the page into the container.
                ConsultantInforPhotosViewContainer photosViewContainer = (ConsultantInforPhotosViewContainer)LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_consultant_infor_photos, parent, false);
                photosViewContainer.setUid(consultant.uid);
                tabView = photosViewContainer;
            }else {
                ConsultantInforContentViewContainer inforContentViewContainer = (ConsultantInforContentViewContainer)LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_consultant_infor_content, parent, false);
                inforContentViewContainer.setConsultantInfor(consultant);
                tabView = inforContentViewContainer;
            }
            parent.addView(tabView);
            return tabView;
        }
    }

    /** Plays the opening animation once the content is laid out. */
    static final class EnterPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private final LookUpConsultantActivity activity;

        EnterPreDrawListener(LookUpConsultantActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onPreDraw() {
            // Removed first so the animation plays only on the first pre-draw.
            activity.binding.contentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
            activity.playEnterAnimation();
            // Returning true lets this frame draw.
            return true;
        }
    }

    /** After the content has grown: the app bar, the pages and the service button come in. */
    static final class EnterAnimatorListener extends AnimatorListenerAdapter {
        private final LookUpConsultantActivity activity;

        EnterAnimatorListener(LookUpConsultantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // All three slide from their parked offsets back to 0 together over 200 ms.
            activity.binding.appBarLayout.animate().translationY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            activity.binding.viewPager.animate().translationY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            activity.binding.createServiceButton.animate().translationY(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /** Whether someone is signed in (else the sign-in screen opens): following needs it. */
    static final class ConsultantVisibilityOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final LookUpConsultantActivity activity;

        ConsultantVisibilityOnSubscribe(LookUpConsultantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Emits one value and completes, so each subscription makes exactly one check.
            subscriber.onNext(UserSession.checkLogin(activity));
            subscriber.onCompleted();
        }
    }

    /** Cancelling the consultant's wait leaves the screen. */
    static final class ConsultantDialogCallback implements DialogInterface.OnCancelListener {
        private final LookUpConsultantActivity activity;

        ConsultantDialogCallback(LookUpConsultantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            activity.finish();
        }
    }

    /**
     * The cached profile first (when there is one), while the current one is asked for; it
     * arrives on the bus (onUserLoaded).
     */
    static final class ConsultantInfoOnSubscribe implements Observable.OnSubscribe<User> {
        private final LookUpConsultantActivity activity;
        private final String cache;

        ConsultantInfoOnSubscribe(LookUpConsultantActivity activity, String cache) {
            this.activity = activity;
            this.cache = cache;
        }

        @Override
        public void call(Subscriber<? super User> subscriber) {
            try {
                // A null or empty cache skips parsing, and a null parse result is not emitted.
                if (!TextUtils.isEmpty(cache)) {
                    User cached = ResponseParser.parseUser(cache);
                    if (cached != null) subscriber.onNext(cached);
                }
                // The fresh request is made whether or not a cached profile was emitted, but only
                // when callbacks is set; it runs on the io thread chosen in loadCachedConsultant.
                if (activity.callbacks != null) {
                    activity.callbacks.loadConsultant(UserSession.getToken(activity), activity.consultant.uid);
                }
                // Completion follows the request call, not its answer.
                subscriber.onCompleted();
            } catch (RuntimeException e) {
                // A parse or request failure ends the stream here and reaches ignoreError.
                subscriber.onError(e);
            }
        }
    }

    /** After the follow icon's bounce: the icon shows the new state. */
    static final class AttentionAnimatorListener extends AnimatorListenerAdapter {
        private final LookUpConsultantActivity activity;

        AttentionAnimatorListener(LookUpConsultantActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activity.presenter.setConsultant(activity.consultant);
        }
    }
}
