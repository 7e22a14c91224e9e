/*
 * Runs the student home screen, where a five-tab TabLayout and a ViewPager drive each other. Tab
 * selection recolours the custom tab views and moves the pager. Page selection selects the tab,
 * rebuilds the options menu and clears the message badge. On page 1 the toolbar menu toggles a
 * lazily built SweetSheet of consultant filters, and its result comes back through
 * onSelectedConditionDone. On create the activity attaches itself to the application's update
 * presenter and subscribes a deferred observable that calls checkUpdate on the stored callbacks.
 * onUpdateInfoLoaded parses an update response and shows an update dialog when the version
 * differs.
 */
package com.pritevik.student.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.databinding.ActivityHomeBinding;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.main.ConsultantConditionViewContainer;
import com.pritevik.student.ui.main.ConsultantListViewContainer;
import com.tencent.TIMMessage;
import com.ralvarex.json.helper.JsonHelper;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.activity.UpdateAlertDialogFragment;
import com.zenvavex.base.presenter.update.UpdateCallbacks;
import com.zenvavex.base.presenter.update.UpdateView;
import com.zenvavex.base.sweetsheet.sweetpick.BlurEffect;
import com.zenvavex.base.sweetsheet.sweetpick.CustomDelegate;
import com.zenvavex.base.sweetsheet.sweetpick.SweetSheet;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public class HomeActivity extends BaseActvity implements TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, ConsultantConditionViewContainer.SelectedConditionDoneListener, UpdateView {

    private Toolbar toolbar;
    private SweetSheet sweetSheet;
    /**
     * Index of the current pager page, updated only in onPageSelected. Value 1 adds the consultant
     * list menu, and value 4 is the message tab whose badge is suppressed.
     */
    private int selectedPosition = 0;
    /**
     * Holds the five custom tab views built in initTabs, in tab order, so each index equals both
     * the tab position and the pager position. Index 4 carries the unread badge.
     */
    private View[] tabViews = new View[5];
    /**
     * Stored by setCallbacks or attachCallbacks and dereferenced in handleUpdateResult, so it must
     * be set before the update observable emits.
     */
    UpdateCallbacks callbacks;
    private ActivityHomeBinding binding;
    /**
     * Defer runs createCheckObservable again on each subscription, and AppObservable ties delivery
     * of the result to this activity.
     */
    private Observable<Boolean> updateObservable = AppObservable.bindActivity(this, Observable.defer(this::createCheckObservable));

    @Override
    public void setCallbacks(Object callbacks) {
        // The cast throws ClassCastException for any object that is not an UpdateCallbacks.
        attachCallbacks((UpdateCallbacks) callbacks);
    }

    final Observable<Boolean> createCheckObservable() {
        return Observable.create(new UpdateCheckOnSubscribe(this));
    }

    /** Asks once for the update check. */
    static final class UpdateCheckOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final HomeActivity activity;

        UpdateCheckOnSubscribe(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Emits true once and never calls onCompleted, so each subscription leads to exactly
            // one handleUpdateResult call.
            subscriber.onNext(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers with the presenter before subscribeUpdates runs at the end of
        // onCreate.
        AmigoApplication.get(this).getUpdatePresenter().attachView(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toobar);
        ViewCompat.setElevation(toolbar, DisplayUtils.dpToPx(this, 8.0F));
        setSupportActionBar(toolbar);
        ((NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer))
                .setUp(R.id.navigation_drawer, (DrawerLayout) binding.getRoot());
        // Page changes reach onPageSelected, which keeps the tab selection, the menu and the badge
        // in step with the pager.
        binding.viewPager.addOnPageChangeListener(this);
        binding.viewPager.setAdapter(new HomeTabsPagerAdapter(this));
        // Builds the tabs after the pager adapter is set, so tab positions 0–4 line up with pages
        // that already exist.
        initTabs();
        // The update check starts last, after the presenter attach at the top of onCreate.
        subscribeUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching keeps the presenter from holding this activity after it is destroyed.
        AmigoApplication.get(this).getUpdatePresenter().detachView(this);
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the consultant list page (position 1) gets the group menu. invalidateOptionsMenu in
        // onPageSelected rebuilds the menu on each page change.
        if(selectedPosition == 1){
            getMenuInflater().inflate(R.menu.consultantlist_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        boolean handled = false;
        // Shows the unread badge on the message tab unless that tab is the current page
        if(selectedPosition != 4){
            tabViews[4].findViewById(R.id.textview_alert).setVisibility(View.VISIBLE);
            handled = true;
        }
        // Returns true only when the badge was shown. It returns false while the message tab is
        // already visible.
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.group_menu) {
            // The sheet is built on the first press of the group menu and then reused.
            if (sweetSheet == null) {
                initSweetSheet();
            }
            sweetSheet.toggle();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the sheet is open, Back closes it and consumes the key instead of leaving the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && sweetSheet != null && sweetSheet.isShowing()) {
            sweetSheet.toggle();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void showUpdateDialog(String url, int forced, String desc, String version) {
        // A missing or empty url shows no dialog at all, whatever the version comparison found.
        if (!TextUtils.isEmpty(url)) {
            UpdateAlertDialogFragment updateAlert = new UpdateAlertDialogFragment();
            updateAlert.setUrl(url);
            // The isForced value from the response is passed straight through as the dialog mode.
            updateAlert.setMode(forced);
            updateAlert.setMessage(desc);
            updateAlert.setMessage(desc);
            updateAlert.setVersion(version);
            updateAlert.show(this.getSupportFragmentManager(),"updateDialog");
        }
    }

    private void subscribeUpdates() {
        // Errors are only printed. A failed check shows nothing to the user.
        updateObservable.subscribe(this::handleUpdateResult, Throwable::printStackTrace);
    }

    private void handleUpdateResult(Boolean ok){
        // The emitted value is ignored, and the request is always made with an empty string
        // argument.
        callbacks.checkUpdate("");
    }

    @Override
    public void onUpdateInfoLoaded(String response) {
        // The response must hold an "android" object at its top level, and every field is read
        // from inside it.
        JSONObject androidObject = new JsonHelper<>(response).getJSONObject("android");
        JsonHelper data = new JsonHelper<>(androidObject);
        String currentVersion = AccountHelper.INSTANCE.getVersionName(this);
        // Defaulting to the current version makes a missing "ver" count as no update. This is a
        // string inequality: with current "1.2", a "ver" of either "1.3" or "1.1" shows the
        // dialog.
        String versioningName = data.getString("ver", currentVersion);
        if (!versioningName.equals(currentVersion)) {
            // Missing "url" becomes "" (no dialog), and missing "isForced" becomes 1.
            this.showUpdateDialog(data.getString("url", ""), data.getInt("isForced", 1), data.getString("desc", ""), versioningName);
        }
    }
    
    public void attachCallbacks(UpdateCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The position is stored before invalidateOptionsMenu, so onCreateOptionsMenu reads the
        // new page.
        this.selectedPosition = position;
        // Selecting the tab invokes onTabSelected, which sets the pager to this same position.
        binding.tabLayout.getTabAt(position).select();
        invalidateOptionsMenu();
        if(position == 4){
            // Opening the message page hides the badge that onNewMessages showed.
            tabViews[4].findViewById(R.id.textview_alert).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSelectedConditionDone(String consultantType, String grade) {
        ConsultantListViewContainer consultantListViewContainer = (ConsultantListViewContainer)this.binding.viewPager.findViewById(R.id.frame_consultant_list);
        // Filtering happens only while the consultant list is visible on screen.
        if(consultantListViewContainer.isShown()){
            consultantListViewContainer.filterConsultants(consultantType, grade);
        }
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        // Zips the five views with positions 0–4. Each pair recolours one view and emits the
        // selected tab's position, so selectTab runs five times with the same index.
        Observable.zip(Observable.from(tabViews), Observable.from(new Integer[]{0, 1, 2, 3, 4}), (view, position) -> updateTabColor(tab, view, position))
                .subscribe(this::selectTab, Throwable::printStackTrace);
    }

    final Integer updateTabColor(TabLayout.Tab tab, View view, Integer position) {
        // The selected tab gets the orange colour and every other tab gets grey.
        if(position == tab.getPosition()){
            ((TextView)view.findViewById(android.support.design.R.id.text)).setTextColor(getResources().getColor(R.color.toolbar_ff5400));
        }else{
            ((TextView)view.findViewById(android.support.design.R.id.text)).setTextColor(getResources().getColor(R.color.color_949494));
        }
        // Returns the selected tab's position, not the position of the view being coloured.
        return tab.getPosition();
    }

    private void selectTab(Integer integer) {
        binding.viewPager.setCurrentItem(integer);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public SweetSheet getSweetSheet() {
        return sweetSheet;
    }

    private void initSweetSheet() {
        // The sheet is attached to the parent of the content view, so it overlays the whole
        // content area.
        ViewGroup rl = (ViewGroup) binding.contentView.getParent();
        sweetSheet = new SweetSheet(rl);
        CustomDelegate mCustomDelegate;
        mCustomDelegate = new CustomDelegate(true, CustomDelegate.AnimationType.DuangAnimation);
        // The root of this layout must be a ConsultantConditionViewContainer, because it is cast
        // to that type next.
        View view = LayoutInflater.from(this).inflate(R.layout.menu_select_group_consultant_condition, null, false);
        ((ConsultantConditionViewContainer)view).setSelectedConditionDoneListener(this);
        // This value is used as the width in the LayoutParams below. For example, a sheet_height
        // of 300px and an arc_max_height of 40px give a panel 260px wide at full parent height.
        int height = (int) (getResources().getDimension(R.dimen.sheet_height) - getResources().getDimension(R.dimen.arc_max_height));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(height, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pins the filter panel to the right edge of the sheet.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCustomDelegate.setCustomView(view, rlp);
        sweetSheet.setBackgroundEffect(new BlurEffect(10.0F));
        sweetSheet.setDelegate(mCustomDelegate);
    }

    private void initTabs() {
        // zip stops at the shorter source, so it pairs titles with the five views only up to the
        // length of this array.
        String[] homeTabTitles = getResources().getStringArray(R.array.student_home_tabs);

        // All five tabs share one item layout. The first tab is coloured orange right after, to
        // match the initial selectedPosition of 0.
        tabViews[0] = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null, false);
        tabViews[1] = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null, false);
        tabViews[2] = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null, false);
        tabViews[3] = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null, false);
        tabViews[4] = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null, false);
        ((TextView)tabViews[0].findViewById(android.support.design.R.id.text)).setTextColor(getResources().getColor(R.color.toolbar_ff5400));
        // Pairs each tab view with its title and adds it to the tab layout
        Observable.zip(Observable.from(tabViews), Observable.from(homeTabTitles), HomeActivity::setTabTitle)
        .subscribe(this::addTab, Throwable::printStackTrace);

        // The listener is set after the tabs are added, so the automatic selection of the first
        // added tab does not reach onTabSelected.
        binding.tabLayout.setOnTabSelectedListener(this);
    }


    /**
     * Static with a (View, String) signature so it can serve as the zip combiner. It returns the
     * same view, now titled.
     */
    static View setTabTitle(View view, String title) {
        ((TextView)view.findViewById(android.support.design.R.id.text)).setText(title);
        return view;
    }

    private void addTab(View tabView) {
        binding.tabLayout.addTab(binding.tabLayout.newTab().setCustomView(tabView));
    }

    /**
     * Builds each page view on demand from its position and removes it when the pager discards it.
     * The page count comes from the same title array as the tabs.
     */
    private static class HomeTabsPagerAdapter extends PagerAdapter {
        private String[] tabTitles = null;
        public HomeTabsPagerAdapter(Context context) {
            tabTitles = context.getResources().getStringArray(R.array.student_home_tabs);
        }
        @Override
        public int getCount() {
            // createPage maps positions 0–4 to layouts, in the same order as the tab titles.
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity comparison identifies
            // pages.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public View createPage(ViewGroup container, int position) {
            View view = null;
            // Position order: 0 home, 1 consultant list, 2 articles, 3 user centre, 4 messages.
            if(position == 0){
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_home, container, false);
            }else if(position == 1){
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_consultant_list, container, false);
            }else if(position == 2){
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_article_list, container, false);
            }else if(position == 3){
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_user_center, container, false);
            }else if(position == 4){
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_message_list, container, false);
            }
            // The page must be added to the container here, because the pager expects
            // instantiateItem to attach it.
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem.
            container.removeView((View) object);
        }
    }

}
