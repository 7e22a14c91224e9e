/*
 * Shows the settings screen: a titled toolbar, ring and vibration switches bound to boolean
 * preferences, a logout button shown only when logged in, the app version and a share entry. Each
 * switch starts from its stored value and writes every change straight back. Logout asks for
 * confirmation, then logs out, shows a toast and leaves the screen. Share offers a list of
 * platforms, sends to WeChat and logs an analytics event for the choice.
 */
package com.pritevik.student.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.config.PreferenceFactory;
import com.pritevik.amigodata.util.prefs.BooleanPreference;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.dialogs.AnalyticsEvents;
import com.pritevik.student.dialogs.MaterialDialogsKt;
import com.pritevik.student.online.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;

import org.jetbrains.anko.Sdk23ListenersKt;
import org.jetbrains.anko.Sdk23PropertiesKt;
import org.jetbrains.anko.ToastsKt;

public final class SettingActivity extends BaseActivity {

    /**
     * Both switches default to on when nothing is stored, and each is read and written through its
     * entry in propertyDelegates.
     */
    private final BooleanPreference ringSwitchPref = PreferenceFactory.instance.getBooleanPreference(this, Constants.PrefKeys.ringSwitchKey, true);
    private final BooleanPreference vibratorSwitchPref = PreferenceFactory.instance.getBooleanPreference(this, Constants.PrefKeys.vartorSwitchKey, true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findCachedViewById(com.pritevik.student.R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("");
        }

        Sdk23PropertiesKt.setTextResource((TextView) findCachedViewById(com.pritevik.student.R.id.toolbarTitleView), R.string.setting);

        ((Switch) findCachedViewById(com.pritevik.student.R.id.swtichRing)).setChecked(isRingEnabled());
        ((Switch) findCachedViewById(com.pritevik.student.R.id.swtichRing)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRingEnabled(isChecked);
            }
        });

        ((Switch) findCachedViewById(com.pritevik.student.R.id.swtichVibrator)).setChecked(isVibratorEnabled());
        ((Switch) findCachedViewById(com.pritevik.student.R.id.swtichVibrator)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVibratorEnabled(isChecked);
            }
        });

        ((Button) findCachedViewById(com.pritevik.student.R.id.logoutBtn)).setVisibility(AccountHelper.INSTANCE.isLogin(this) ? View.VISIBLE : View.GONE);
        Sdk23ListenersKt.onClick((Button) findCachedViewById(com.pritevik.student.R.id.logoutBtn), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                onLogoutClick(view);
                return Unit.INSTANCE;
            }

            private void onLogoutClick(View view) {
                // Confirming logs out with the dialog's context, shows a fixed toast and closes
                // this screen. The cancel button has no callback of its own.
                MaterialDialogsKt.materialAlert(SettingActivity.this, R.string.logout_title, null, new Function1<MaterialDialog.Builder, Unit>() {
                    @Override
                    public Unit invoke(MaterialDialog.Builder builder) {
                        configure(builder);
                        return Unit.INSTANCE;
                    }

                    private void configure(final MaterialDialog.Builder builder) {
                        builder.positiveText(R.string.logout_confirm);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(MaterialDialog materialDialog, DialogAction action) {
                                AccountHelper.INSTANCE.logout(materialDialog.getContext());
                                ToastsKt.toast(builder.getContext(), "注销成功");
                                SettingActivity.this.onBackPressed();
                            }
                        });
                        builder.negativeText(R.string.cancel);
                    }
                }, 2, null).show();
            }
        });

        ((TextView) findCachedViewById(com.pritevik.student.R.id.versionTextView)).setText("V" + AccountHelper.INSTANCE.getVersionName(this));

        Sdk23ListenersKt.onClick((TextView) findCachedViewById(com.pritevik.student.R.id.shareView), new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                onShareClick(view);
                return Unit.INSTANCE;
            }

            private void onShareClick(View view) {
                MaterialDialogsKt.materialListAlert(SettingActivity.this, getString(R.string.share),  R.array.share_platforms, new MaterialDialog.ListCallback() {
                    @Override
                    public final void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence itemText) {
                        // Position 1 passes true as the last share argument and any other position
                        // passes false. The event is SHARE_FIRST for position 0 and SHARE_SECOND
                        // otherwise; for example, position 2 gives false and SHARE_SECOND.
                        AccountHelper.INSTANCE.shareImageToWeChat(dialog.getContext(), "", "漫漫留学路，你不是一个人在独行！", "示例-有内容、有个性、充满正能量的的留学生人脉圈", "http://share.example", position == 1);
                        TCAgent.onEvent(SettingActivity.this, position == 0 ? AnalyticsEvents.SHARE_FIRST : AnalyticsEvents.SHARE_SECOND);
                    }
                }, null, 8, null).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item is null-checked before its id is compared. The up button goes back, and every item
        // is still passed to the superclass.
        if (item != null && android.R.id.home == item.getItemId()){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setRingEnabled(boolean enabled) {
        // Writes straight to the preference, so a toggle persists without any save step.
        ringSwitchPref.writeValue(this, propertyDelegates[0], enabled);
    }

    private boolean isRingEnabled() {
        return ringSwitchPref.readValue(this, propertyDelegates[0]);
    }

    private void setVibratorEnabled(boolean enabled) {
        vibratorSwitchPref.writeValue(this, propertyDelegates[1], enabled);
    }

    private boolean isVibratorEnabled() {
        return vibratorSwitchPref.readValue(this, propertyDelegates[1]);
    }

    private HashMap viewCache11;

    @Override
    public View findCachedViewById(int i) {
        // Found views are kept per id, and a null result is searched again on the next call.
        if(viewCache11 == null) viewCache11 = new HashMap();

        View view = (View) viewCache11.get(i);
        if(view == null) {
            view = (View) this.findViewById(i);
            viewCache11.put(i, view);
        }

        return view;
    }

    /**
     * Index 0 backs the ring preference and index 1 the vibrator preference, matching the setter
     * and getter pairs above.
     */
    private static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingActivity.class), "ringSwitch", "getRingSwitch()Z")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SettingActivity.class), "vartorSwitch", "getVartorSwitch()Z"))};
}
