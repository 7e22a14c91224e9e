/*
 * Shows one article on a screen that grows out of the tapped point through a reveal background,
 * renders its text and image blocks, consultants and author, and offers praise, collect and share
 * from the toolbar menu. The article id arrives as an intent extra. Loads, praises and collects
 * all subscribe one of the nested Action1 classes to loginObservable, which reads the sign-in
 * state afresh on each subscribe and then calls the presenter held in callbacks. The presenter
 * answers through showArticle, onPraiseSuccess, onCollectSuccess, onCancelCollectSuccess and
 * onLoadError, which update the shared article field and call invalidateOptionsMenu so the menu
 * icons are rebuilt from it. A login event on the event bus triggers a reload, and a successful
 * praise is posted back on the bus for the article list. Back reverses the reveal, and the
 * activity finishes only when the reveal reports its closed state.
 */
package com.pritevik.student.ui.main;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.databinding.ArticleDetailBinding;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.ui.infor.LookUpConsultantActivity;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.ArticleContent;
import com.zenvavex.base.bean.ArticleDetail;
import com.zenvavex.base.bean.ConsultantTarget;
import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.bean.User;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.view.ArticleDetailView;
import com.zenvavex.base.mvp.view.ViewCallbacks;
import com.zenvavex.base.photo.PhotoPreviewActivity;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.zenvavex.base.view.MultiStateView;
import com.zenvavex.base.view.RevealBackgroundView;

import java.util.ArrayList;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.functions.Action1;

public class ArticleDetailActvity extends BaseActvity implements ArticleDetailView, RevealBackgroundView.OnStateChangeListener{
    
    /**
     * Extra holding the int[2] screen point the reveal grows from and shrinks back to;
     * onBackPressed reads it again, so it must stay in the intent. When it is absent, the reveal
     * jumps straight to its finished frame.
     */
    public static final String ARG_REVEAL_START_LOCATION = "arg_reveal_start_location";
    /**
     * Extra holding the article id as a String, read with getStringExtra and passed to every
     * presenter call.
     */
    public static final String ARG_ARTICLE = "arg_article";

    ArticleDetailBinding binding;
    /**
     * Presenter set through setCallbacks; while it is null, the load, praise and collect actions
     * do nothing.
     */
    ViewCallbacks callbacks;
    String articleId;
    /**
     * Share target list built once in onCreate and shown only after the share image download has
     * ended, whether it succeeded or not.
     */
    MaterialDialog dialog;
    /**
     * Latest result from showArticle; null until the first load answers, which is why the menu and
     * share paths check it.
     */
    ArticleDetail article;

    /**
     * Stream registered on the event bus under the login key, kept so onDestroy can unregister the
     * same instance.
     */
    private Observable<User> userSubscription;
    /**
     * Built in a field initializer, before onCreate runs, but defer postpones buildLoginObservable
     * until each subscribe, so every subscriber gets the sign-in state as it is at that moment
     * rather than at construction.
     */
    Observable<Boolean> loginObservable = AppObservable.bindActivity(this, Observable.defer(this::buildLoginObservable));
    /**
     * The three actions are created once and subscribed again on every use; each receives the
     * sign-in flag and decides from it and the article state which presenter call to make.
     */
    private Action1<Boolean> loginAction = new LoginAction(this);

    private Action1<Boolean> collectAction = new CollectAction(this);

    private Action1<Boolean> praiseAction = new PraiseAction(this);
    
    /**
     * Image blocks of the current article in content order, each with only its original source
     * set; rebuilt together with the content views, so a position in it equals the number of image
     * blocks before a given block.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    /** The article's picture for sharing (ShareImageTarget loads it, ArticleDialogCallback sends it). */
    Bitmap shareImage;


    @Override
    public void setCallbacks(Object callbacks) {
        setPresenter((ViewCallbacks) callbacks);
    }

    final Observable<Boolean> buildLoginObservable() {
        return Observable.create(new LoginStateOnSubscribe(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else and unregistered in onDestroy, so the registry holds
        // this view for the whole life of the activity.
        AmigoApplication.get(this).getViewRegistry().register(this);
        // The binding must exist before setupToolbar and the reveal listener, because both reach
        // their views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_article_detail);
        articleId = getIntent().getStringExtra(ARG_ARTICLE);
        setupToolbar();
        initDialog();
        int[] start = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
        binding.revealBackground.setOnStateChangeListener(this);
        // The reveal needs the background laid out, so it starts from a one-shot pre-draw listener
        // instead of here.
        binding.revealBackground.getViewTreeObserver().addOnPreDrawListener(new RevealPreDrawListener(this, start));

        // Each login posted on the bus makes the article load again, so the praise and collect
        // flags come back as the new user sees them.
        userSubscription = EventBus.getInstance().register("com.example.base.login_action", User.class);
        userSubscription.subscribe(this::onUserLogin);
        // First load of the article; LoginAction loads whether or not someone is signed in.
        loginObservable.subscribe(loginAction);

    }

    private void onUserLogin(User user) {
        loginObservable.subscribe(loginAction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(userSubscription != null){
            EventBus.getInstance().unregister("com.example.base.login_action", userSubscription);
        }
        AmigoApplication.get(this).getViewRegistry().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_detail, menu);
        MenuItem attentionItem = menu.findItem(R.id.attention_menu);
        MenuItem collectItem = menu.findItem(R.id.collect_menu);
        // Before the first showArticle the icons stay as the menu resource defines them; each
        // invalidateOptionsMenu rebuilds the menu and rereads both flags, where 1 means selected
        // and any other value normal.
        if(article != null){
            attentionItem.setIcon(article.praise == 1 ? R.mipmap.article_detail_attention_selected : R.mipmap.article_detail_attention_normal);
            collectItem.setIcon(article.collect == 1 ? R.mipmap.article_detail_collect_selected : R.mipmap.article_detail_collect_normal);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else if(item.getItemId() == R.id.attention_menu && article != null && article.praise == 0){
            //点赞
            if(UserSession.checkLogin(this)){
               // Praise is offered only while praise is 0, so the item does nothing once the
               // article is praised; the wait dialog PraiseAction opens is closed when the
               // presenter answers through onPraiseSuccess or onLoadError.
               loginObservable.subscribe(praiseAction);
            }
        }else if(item.getItemId() == R.id.collect_menu){
            //收藏
            if(UserSession.checkLogin(this)){
                // No praise-style guard here: CollectAction reads the collect flag and either
                // collects or cancels, so the same item toggles.
                loginObservable.subscribe(collectAction);
            }
        }else if(item.getItemId() == R.id.share_menu && article != null){
            //分享
            showWaitDialog();
            // The picture is stored in shareImage before the list opens, so a choice made in the
            // list finds the download already ended.
            Glide.with(this).load(article.att_img).into(new ShareImageTarget(this));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the text of the first block typed "p", or an empty string when there is none; for
     * blocks img, p "Hi", p "Bye" it returns "Hi". Needs article and its content list to be
     * non-null, which ArticleDialogCallback checks before calling.
     */
    final String getFirstParagraph(){
        for (ArticleContent content : article.content) {
            if("p".equals(content.type)){
                return content.content;
            }
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish at once; it plays the reveal in reverse
        // toward the same start point, and onStateChange calls finish when that ends.
        int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
        binding.revealBackground.closeFromLocation(startingLocation);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        Animation contentAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // Each child of contentLayout starts its fade later by 0.1 of the animation's duration
        // times its index, so the blocks appear in a staggered fade.
        LayoutAnimationController contentAnimController = new LayoutAnimationController(contentAnim, 0.1f);
        binding.contentLayout.setLayoutAnimation(contentAnimController);
    }

    @Override
    public void showArticle(ArticleDetail articleDetail) {
        this.article = articleDetail;
        // A null article still switches the view to CONTENT and refreshes the menu, leaving
        // whatever was shown before.
        if(article != null){
            // Content views and photos are rebuilt in one pass, keeping photos in the same order
            // as the image blocks; a null or empty content list leaves both as they were.
            if(article.content != null && !article.content.isEmpty()){
                binding.contentLayout.removeAllViews();
                photos.clear();
                for (ArticleContent content : article.content) {
                    binding.contentLayout.addView(createContentView(content));
                    addPhoto(content);
                }
            }
            // The consultant section is shown only with at least one consultant and hidden
            // otherwise, so a reload without consultants removes an earlier section.
            if(article.c_users != null && !article.c_users.isEmpty()){
                binding.consultantSection.setVisibility(View.VISIBLE);
                binding.consultantsLayout.removeAllViews();
                for (User consultantChoice : article.c_users) {
                    View child = createConsultantView(consultantChoice);
                    binding.consultantsLayout.addView(child);
                }
            }else{
                binding.consultantSection.setVisibility(View.GONE);
            }
            // Only the first author is shown; with no author, the app name and launcher icon are
            // used instead.
            if(article.author != null && !article.author.isEmpty()){
                binding.authorName.setText(article.author.get(0).uname);
                // Falls back to an empty URL when the author has no head picture, instead of
                // reading thumb from null.
                String headUrl = article.author.get(0).headPic == null ? "" : article.author.get(0).headPic.thumb;
                Glide.with(this).load(headUrl)
                        .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                        .placeholder(R.mipmap.ic_launcher).dontAnimate().into(binding.authorHead);
            }else{
                binding.authorName.setText(R.string.app_name);
                binding.authorHead.setImageResource(R.mipmap.ic_launcher);
            }

            binding.setArticle(this.article);
        }
        binding.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        invalidateOptionsMenu();
    }

    @Override
    public void onPraiseSuccess(String message) {
        hideWaitDialog();
        // Updates the local copy instead of reloading: marks it praised and adds one to the count,
        // so 41 becomes 42; executePendingBindings then pushes the new count to the views right
        // away instead of on the next frame.
        article.praise = 1;
        article.praise_count ++;
        binding.setArticle(article);
        binding.executePendingBindings();
        // The same article object is posted under the praise-update key, which
        // ArticleListViewContainer subscribes to so its list copies praise_count for the matching
        // id.
        EventBus.getInstance().post("com.example.base.update_article_parise_action", article);
        invalidateOptionsMenu();
        Toast.makeText(this,  message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCollectSuccess(String message) {
        hideWaitDialog();
        article.collect = 1;
        invalidateOptionsMenu();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelCollectSuccess(String message) {
        hideWaitDialog();
        article.collect = 0;
        invalidateOptionsMenu();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadError(String message) {
        hideWaitDialog();
        // Any failure reported here, including a failed praise or collect, switches the whole
        // screen to the error state.
        binding.multiStateView.setViewState(MultiStateView.ViewState.ERROR);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(ViewCallbacks callbacks){
        this.callbacks = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    private View createContentView(ArticleContent content){
        View view;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Blocks of type img become an image with a caption below it and 24dp bottom spacing;
        // every other type is shown as text with 8dp spacing.
        if(content.type.equals("img")){
            view = new LinearLayout(this);
            ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(this);
            // Loaded center-cropped with a gray placeholder; tapping the image opens the photo
            // preview at this block's position.
            Glide.with(this).load(content.src).placeholder(R.drawable.gray_circle_rect).centerCrop().dontAnimate().into(imageView);
            imageView.setOnClickListener(clickedView -> openPhotoPreview(content, clickedView));

            TextView titleView = new TextView(this);
            titleView.setTextSize(10);
            titleView.setTextColor(getResources().getColor(R.color.color_999999));
            titleView.setText(content.alt);

            ((LinearLayout) view).addView(imageView);
            ((LinearLayout) view).addView(titleView);

            layoutParams.bottomMargin = DisplayUtils.dp2px(this, 24f);
            view.setLayoutParams(layoutParams);
        }else{
            // Inflated without a parent so the layout params set below apply; the layout's root
            // must be a TextView because of the cast.
            view = LayoutInflater.from(this).inflate(R.layout.adapter_article_content_text,  null, false);
            layoutParams.bottomMargin = DisplayUtils.dp2px(this, 8f);
            ((TextView) view).setText(content.content);
        }
        view.setLayoutParams(layoutParams);
        return view;
    }


    private void openPhotoPreview(ArticleContent child, View view) {
        // The drawing cache supplies the bitmap the thumbnail scale-up animation grows from; it is
        // switched off again once the preview has been started.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        // the preview only gets the images, so count the images before this one
        int photoIndex = 0;
        // Blocks are matched by identity. For blocks p, img A, p, img B, tapping B counts one
        // image before it, so the preview opens at index 1, which is B in photos.
        for (ArticleContent item : article.content) {
            if (item == child) {
                break;
            }
            if ("img".equals(item.type)) {
                photoIndex++;
            }
        }
        Intent intent = new Intent(this, PhotoPreviewActivity.class)
                .putExtra("datas_bean", photos)
                .putExtra("arg_index", photoIndex);
        ActivityOptionsCompat opts =
                ActivityOptionsCompat.makeThumbnailScaleUpAnimation(view, bitmap, 0, 0);
        ActivityCompat.startActivity(this, intent, opts.toBundle());
        view.setDrawingCacheEnabled(false);
    }

    private View createConsultantView(User consultantChoice){
        View view = LayoutInflater.from(this).inflate(R.layout.adapter_article_consultant, null, false);
        ImageView headImageView = (ImageView) view.findViewById(R.id.imageview_head);
        TextView nameView = (TextView) view.findViewById(R.id.textview_name);
        LinearLayout tagsView = (LinearLayout) view.findViewById(R.id.frame_tags);
        // A sex value of 1 puts one icon to the right of the name; any other value puts the other
        // one there.
        nameView.setCompoundDrawablesWithIntrinsicBounds(0,0, consultantChoice.sex == 1 ? R.mipmap.consultant_infor_men_icon : R.mipmap.consultant_infor_women_icon, 0);
        String headUrl = consultantChoice.headimg == null ? "" : consultantChoice.headimg.thumb;
        Glide.with(this).load(headUrl)
                .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .placeholder(R.mipmap.default_user_head_pic_cricle).dontAnimate().into(headImageView);

        nameView.setText(consultantChoice.uname);
        // Tags are cleared and rebuilt in the order of target, one orange tag per entry; a null
        // target leaves the tag row as inflated.
        if(consultantChoice.target != null){
            tagsView.removeAllViews();
            Observable.from(consultantChoice.target).subscribe(target -> addTargetTag(tagsView, target));
        }
        view.setOnClickListener(clickedView -> openConsultantDetail(consultantChoice, clickedView));
        return view;
    }

    private void addTargetTag(LinearLayout tagsView, ConsultantTarget target) {
        View tagView = createTagView(target.name);
        tagsView.addView(tagView);
    }

    private void openConsultantDetail(User consultantUser, View view){
        int[] startingLocation = new int[2];
        // The start point is the view's top edge, moved right by half its width: a view at x 100
        // that is 300 wide gives x 250.
        view.getLocationOnScreen(startingLocation);
        startingLocation[0] += view.getWidth() / 2;
        Intent intent = new Intent(this, LookUpConsultantActivity.class)
                .putExtra("arg_consultant", consultantUser)
                .putExtra("arg_drawing_start_loaction", startingLocation);
        // Resource ids of 0 turn off the default window animation.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0);
        ActivityCompat.startActivity(this, intent, compat.toBundle());
    }

    private View createTagView(String tagName){
        TextView textView = new TextView(this);
        textView.setText(tagName);
        textView.setBackgroundResource(R.drawable.consultant_tag_orange_background);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(10);
        int paddingValue = DisplayUtils.dp2px(this, 4f);
        int paddingVValue = DisplayUtils.dp2px(this, 2f);
        textView.setPadding(paddingValue, paddingVValue, paddingValue, paddingVValue);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.dp2px(this, 4f);
        layoutParams.rightMargin = DisplayUtils.dp2px(this, 4f);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private void initDialog() {
        // ArticleDialogCallback reads the article and shareImage when an item is chosen rather
        // than now, so this one dialog serves every share.
        dialog  = DialogHelper.createArticleDialog(this, new ArticleDialogCallback(this));
    }
    
    private void addPhoto(ArticleContent child){
        if(child.type.equals("img")){
            Photo photo = new Photo();
            photo.original = child.src;
            photos.add(photo);
        }
    }

    @Override
    public void onStateChange(int state) {
        // fade the content in once revealed, hide it while revealing, close when the reveal is reversed
        if (2 == state) {
            // Both parts fade in over 200 ms; state 1 sets them to fully transparent first, so the
            // fade starts from nothing.
            binding.headerLayout.animate().alpha(1f).setDuration(200).start();
            binding.scrollContent.animate().alpha(1f).setDuration(200).start();
        } else if (1 == state) {
            binding.headerLayout.setAlpha(0f);
            binding.scrollContent.setAlpha(0f);
        }else if(3 == state){
            // This is where back ends the activity, since onBackPressed only starts the closing
            // reveal.
            finish();
        }
    }

    /** Whether someone is signed in. */
    static final class LoginStateOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final ArticleDetailActvity activity;

        LoginStateOnSubscribe(ArticleDetailActvity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Emits one value and completes; because loginObservable defers, this runs again on
            // each subscribe and reflects the session at that moment.
            subscriber.onNext(UserSession.getUser(activity) != null);
            subscriber.onCompleted();
        }
    }

    /** (Re)loads the article, as the signed-in user sees it when there is one. */
    static final class LoginAction implements Action1<Boolean> {
        private final ArticleDetailActvity activity;

        LoginAction(ArticleDetailActvity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Boolean signedIn) {
            // The signed-in flag is ignored: the article loads either way with whatever token the
            // session returns, and nothing happens until a presenter is set.
            if (activity.callbacks != null) {
                activity.callbacks.loadArticle(activity.articleId, UserSession.getToken(activity));
            }
        }
    }

    /** Collects the article, or stops collecting it when it is collected. */
    static final class CollectAction implements Action1<Boolean> {
        private final ArticleDetailActvity activity;

        CollectAction(ArticleDetailActvity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Boolean signedIn) {
            // Needs a signed-in user, a loaded article to read collect from, and a presenter; if
            // any is missing, no wait dialog appears and nothing is sent.
            if (signedIn && activity.article != null && activity.callbacks != null) {
                activity.showWaitDialog();
                String token = UserSession.getToken(activity);
                // A collect value of 1 cancels and anything else collects; the success handlers
                // then flip the flag, so taps alternate.
                if (activity.article.collect == 1) {
                    activity.callbacks.cancelCollect(activity.articleId, token);
                } else {
                    activity.callbacks.collect(activity.articleId, token);
                }
            }
        }
    }

    /** Praises the article. */
    static final class PraiseAction implements Action1<Boolean> {
        private final ArticleDetailActvity activity;

        PraiseAction(ArticleDetailActvity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Boolean signedIn) {
            // Unlike collect, the article is not checked here; the menu branch subscribes this
            // only while a loaded article has praise 0.
            if (signedIn && activity.callbacks != null) {
                activity.showWaitDialog();
                activity.callbacks.praise(activity.articleId, UserSession.getToken(activity));
            }
        }
    }

    /** Starts the reveal from the opener's point once the background is laid out (at once filled without one). */
    static final class RevealPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private final ArticleDetailActvity activity;
        private final int[] start;

        RevealPreDrawListener(ArticleDetailActvity activity, int[] start) {
            this.activity = activity;
            this.start = start;
        }

        @Override
        public boolean onPreDraw() {
            // Removed before acting, so the reveal starts only on the first pre-draw after layout,
            // when the background has its size.
            activity.binding.revealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
            if (start != null) {
                activity.binding.revealBackground.startFromLocation(start);
            } else {
                activity.binding.revealBackground.setToFinishedFrame();
            }
            return true;
        }
    }

    /** The article's picture, small, for the share; then the share targets show (also without it). */
    static final class ShareImageTarget extends SimpleTarget<GlideDrawable> {
        private final ArticleDetailActvity activity;

        ShareImageTarget(ArticleDetailActvity activity) {
            // Asks Glide to size the image to 100 by 100 pixels.
            super(100, 100);
            this.activity = activity;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            // The drawable is copied into a bitmap held by the activity before the wait dialog
            // closes and the list opens.
            activity.shareImage = toBitmap(resource);
            activity.hideWaitDialog();
            activity.dialog.show();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A failed download clears any earlier picture, so the share goes out with a null
            // image rather than a stale one.
            activity.shareImage = null;
            activity.hideWaitDialog();
            activity.dialog.show();
        }

        private static Bitmap toBitmap(Drawable drawable) {
            // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below
            // 1, so each side is at least 1 pixel; the drawable is then stretched over the whole
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /** Shares the article's page to WeChat friends (0) or moments (1). */
    static final class ArticleDialogCallback implements MaterialDialog.ListCallback {
        private final ArticleDetailActvity activity;

        ArticleDialogCallback(ArticleDetailActvity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
            if (activity.article == null) return;
            // Position 1 passes true and every other position passes false; the description is the
            // first paragraph, or empty when the article has no content list, which also keeps
            // getFirstParagraph from reading a null list.
            UserSession.shareWebPage(activity, activity.shareImage, activity.article.title,
                    activity.article.content == null ? "" : activity.getFirstParagraph(), activity.article.link, position == 1);
        }
    }
}
