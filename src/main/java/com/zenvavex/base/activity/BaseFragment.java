/*
 * Fragment base that reaches its host through getBaseActivity, which casts the host to
 * BaseActvity; any fragment using these helpers must sit in a BaseActvity, or a ClassCastException
 * is thrown.
 */
package com.zenvavex.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class BaseFragment extends Fragment {

    private Bundle extras;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public BaseActvity getBaseActivity(){
        return (BaseActvity)super.getActivity();
    }

    public ActionBar getActionBar(){
        return getBaseActivity().getSupportActionBar();
    }

    public void setToolbar(Toolbar toolbar){ getBaseActivity().setSupportActionBar(toolbar);}

    public View findView(int resId){
        return getView().findViewById(resId);
    }

    public Bundle getExtras(){
        // Created lazily; this bundle belongs to the fragment and is separate from getArguments.
        if(extras == null) extras = new Bundle();
        return extras;
    }

    public void showLoading(){
        // Does nothing when detached or when the host is finishing, so no dialog is shown on a
        // dying activity.
        if(getActivity() == null || getActivity().isFinishing()) return;
        getBaseActivity().showWaitDialog();
    }

    public void hideLoading(){
        if(getActivity() == null || getActivity().isFinishing()) return;
        getBaseActivity().hideWaitDialog();
    }
}
