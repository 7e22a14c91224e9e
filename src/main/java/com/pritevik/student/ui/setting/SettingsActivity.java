/*
 * Settings screen holding the ring and vibration switches, a feedback entry and a sign-out flow.
 * onCreate looks up the views, builds the logout dialog and the action sheet, and then
 * bindListeners wires each control. The two switches read and write booleans in the preference
 * store named app_system_preference and default to on. Sign-out runs through LogoutActionListener,
 * which stores a null user, posts a logout event and finishes this screen.
 */
package com.pritevik.student.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.common.ActionSheet;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.view.switchbutton.SwitchButton;

import com.pritevik.student.account.UserSession;
import com.pritevik.amigodata.bus.EventBus;
import com.tendcloud.tenddata.TCAgent;

import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;

public class SettingsActivity extends BaseActvity{
    private MaterialDialog logoutDialog;
    private SharedPreferenceHelper preferences;
    private Button logoutButton;
    private SwitchButton ringSwitch, vibratorSwitch;
    private TextView feedbackView, versionView;
    private long lastTime;
    private ActionSheet.Builder actionSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        preferences = SharedPreferenceHelper.getInstance(getApplicationContext(), "app_system_preference");
        ringSwitch = (SwitchButton) findViewById(R.id.swtich_ring);
        vibratorSwitch = (SwitchButton) findViewById(R.id.swtich_vibrator);
        feedbackView = (TextView) findViewById(R.id.textview_feedback);
        versionView = (TextView) findViewById(R.id.texview_version);
        logoutButton = (Button) findViewById(R.id.button_logout);
        // Built once here and only shown later, by a click on the textview_share view.
        logoutDialog = DialogHelper.createDialog(this);
        // The sheet is built before listeners are bound because the logout button's handler calls
        // actionSheet.show() with no null check.
        initActionSheet();
        bindListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }else{
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }


   private void bindListeners() {
       // The logout button opens the action sheet via onShareClicked, and the textview_share view
       // opens logoutDialog via onLogoutClicked. Errors on the click streams are only printed.
       ViewObservable.clicks(logoutButton).subscribe(this::onShareClicked, Throwable::printStackTrace);
       // Checked states are restored before the listeners are attached, so restoring them writes
       // nothing back to preferences.
       ringSwitch.setChecked(preferences.get(PerefenceKey.ring_switch.name(), true));
       vibratorSwitch.setChecked(preferences.get(PerefenceKey.vibrator_switch.name(), true));
       ringSwitch.setOnCheckedChangeListener(this::onRingSwitchChanged);
       vibratorSwitch.setOnCheckedChangeListener(this::onVibratorSwitchChanged);
       ViewObservable.clicks(feedbackView).subscribe(this::onFeedbackClicked, Throwable::printStackTrace);
       ViewObservable.clicks(findViewById(R.id.textview_share)).subscribe(this::onLogoutClicked, Throwable::printStackTrace);
   }

    final void onShareClicked(OnClickEvent event){
       // TCAgent records the count event each time the sheet opens.
       actionSheet.show();
       TCAgent.onEvent(this, "APPShareCount");
   }

   final void onRingSwitchChanged(CompoundButton button, boolean checked){
       // Each toggle is written at once, with nothing deferred to leaving the screen.
       preferences.put(PerefenceKey.ring_switch.name(),checked);
   }

    final void onVibratorSwitchChanged(CompoundButton button, boolean checked){
        preferences.put(PerefenceKey.vibrator_switch.name(),checked);
   }

   private void initActionSheet(){
       // The sheet's only item is the logout label at index 0, which is why LogoutActionListener
       // ignores every other index.
       actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelTitle(R.string.cancel_label)
               .setItems(new String[]{getString(R.string.logout_label)}).setListener(new LogoutActionListener(this));
   }


    final void onFeedbackClicked(OnClickEvent event) {
        // Null options start FeedbackActivity with the default transition.
        ActivityCompat.startActivity(this, new Intent(this, FeedbackActivity.class), null);
    }

    final void onLogoutClicked(OnClickEvent event) {
        logoutDialog.show();
    }

    @Override
    public void showWaitDialog() {
        // loadingDialog comes from the base activity. It is built on first use with the clearing
        // text and an indeterminate spinner, and later calls reshow the same instance.
        if( loadingDialog == null ){
            loadingDialog = new MaterialDialog.Builder(this)
                    .theme(Theme.LIGHT)
                    .content(R.string.clearing)
                    .progress(true, 0)
                    .show();
        }else{
            loadingDialog.show();
        }
    }

    /** The sheet's one item signs out: the session ends, the old screens hear logout_action. */
    static final class LogoutActionListener implements ActionSheet.OnItemClickListener {
        /**
         * Holds the activity strongly for as long as the sheet keeps this listener.
         */
        private final SettingsActivity activity;

        LogoutActionListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(int index) {
            if (index != 0) return;
            // Every step runs in one call on the caller's thread, so the wait dialog is shown and
            // hidden before the screen finishes.
            activity.showWaitDialog();
            // Stores null as the user in UserSession, the same class FeedbackActivity takes its
            // token from.
            UserSession.saveUser(activity, null);
            EventBus.getInstance().post("com.example.base.logout_action", "");
            activity.hideWaitDialog();
            activity.finish();
        }
    }
}
