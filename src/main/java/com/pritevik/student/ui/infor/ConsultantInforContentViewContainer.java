/*
 * A scroll view that shows a consultant's description and study history. It fills the history from
 * a consultant set before attach, and refreshes both description and history from user records
 * posted on the event bus. It subscribes to the bus when attached and unsubscribes when detached.
 * Both paths rebuild the study-log container through addStudyLog, one inflated row per log.
 */
package com.pritevik.student.ui.infor;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.student.databinding.AdapterConsultantStudyItemBinding;
import com.pritevik.student.online.R;
import com.zenvavex.base.bean.StudyLog;
import com.zenvavex.base.bean.User;
import com.pritevik.amigodata.bus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ConsultantInforContentViewContainer extends NestedScrollView {
    private TextView contentView;
    private LinearLayout studyLogContainer;
    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached to take
     * effect.
     */
    private User consultant;
    private Observable<User> userSubscription;

    public ConsultantInforContentViewContainer(Context context) {
        super(context);
    }

    public ConsultantInforContentViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsultantInforContentViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConsultantInfor(User consultant) {
        this.consultant = consultant;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new subscription is made on every attach and removed on detach with the same key.
        userSubscription = EventBus.getInstance().register("com.example.base.refresh_user_info_action", User.class);
        // Handled on the main thread because bindUser changes views.
        userSubscription.observeOn(AndroidSchedulers.mainThread()).subscribe(user -> bindUser(user));
        studyLogContainer = (LinearLayout) findViewById(R.id.frame_study_log);
        contentView = (TextView) findViewById(R.id.textview_content);
        // A null or empty history leaves whatever rows the container already holds.
        if(consultant != null && consultant.studyLogs != null && !consultant.studyLogs.isEmpty()){
            studyLogContainer.removeAllViews();
            for (StudyLog studyLog : consultant.studyLogs) {
                addStudyLog(studyLog);
            }
        }
    }

    private void bindUser(User user) {
        if(user != null){
            // The content is rendered as HTML rather than shown as plain text.
            contentView.setText(Html.fromHtml(user.content));
            // As on attach, an empty or missing history keeps the current rows instead of clearing
            // them.
            if(user.studyLogs != null && !user.studyLogs.isEmpty()) {
                studyLogContainer.removeAllViews();
                for (StudyLog studyLog : user.studyLogs) {
                    addStudyLog(studyLog);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getInstance().unregister("com.example.base.refresh_user_info_action", userSubscription);
    }

    private void addStudyLog(StudyLog studyLog){
        // Inflated with attachToRoot false and then added explicitly. executePendingBindings fills
        // in the row at once rather than on the next frame.
        AdapterConsultantStudyItemBinding binding = (AdapterConsultantStudyItemBinding) DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.adapter_consultant_study_item, studyLogContainer, false);
        binding.setStudyLog(studyLog);
        binding.executePendingBindings();
        studyLogContainer.addView(binding.getRoot());
    }
}
