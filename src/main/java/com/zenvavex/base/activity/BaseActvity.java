/*
 * Base activity that registers itself as an IM message listener from onCreate until onDestroy,
 * reports page start and end to the TCAgent analytics agent, and keeps one reusable blocking wait
 * dialog. initData runs inside onCreate, after the super call and before the listener is added.
 */
package com.zenvavex.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tendcloud.tenddata.TCAgent;
import com.zenvavex.base.AppResourceIds;

import java.util.List;

public abstract class BaseActvity extends AppCompatActivity implements TIMMessageListener{

    protected MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name is the page key, so each subclass is tracked as its own page;
        // onPause ends the same key.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TIMManager.getInstance().removeMessageListener(this);
    }

    protected void initData(){}

    protected void  setupViews(){}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showWaitDialog() {
        if(loadingDialog == null){
            // The dialog is built once, non-cancelable with an indeterminate spinner, and later
            // shown again rather than rebuilt.
            loadingDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(AppResourceIds.Strings.please_wait).progress(true, 0).cancelable(false).show();
        }else{
            loadingDialog.show();
        }
    }

    public void hideWaitDialog() {
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        return false;
    }
}
