/*
 * Lets the user rate an order on three star bars, add a note, and send it through an
 * OrderListPresenter. onCreate reads the Order from the intent, binds the views, links each bar to
 * its text label through levelText, and shows the consultant's picture and name. A tap on the
 * comment button runs submitComment, which validates the ratings and then calls doSubmit. doSubmit
 * opens a wait dialog and asks the presenter to send the comment. The presenter answers through
 * onSubmitSuccess or showError, and both close that dialog. The activity registers with the
 * application's service subscription in onResume and unregisters in onPause; setCallbacks is where
 * it receives the presenter.
 */
package com.pritevik.student.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.CommentShareActivity;
import com.pritevik.student.account.UserSession;
import com.bumptech.glide.Glide;
import com.tendcloud.tenddata.TCAgent;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.Order;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.order.Callback;
import com.zenvavex.base.mvp.order.OrderListPresenter;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public class CommentOrderActivity extends BaseActvity implements View.OnClickListener, Callback {
    /**
     * This key reads the Order in onCreate and also forwards the same Order to
     * CommentShareActivity after a successful submit.
     */
    public static final String ARG_ORDER_BEAN = "arg_order_bean";
    protected RatingBar serviceGradeBar;
    protected RatingBar attitudeBar;
    protected RatingBar speedBar;
    protected EditText noteInput;
    private TextView serviceGradeLabel;
    private TextView attitudeLabel;
    private TextView speedLabel;
    private Order order;
    private ImageView consultantHeader;
    private TextView consultantName;
    /**
     * This stays null until setCallbacks or setPresenter runs, and doSubmit dereferences it.
     */
    OrderListPresenter presenter;
    /**
     * Observable.defer postpones createRequest until something subscribes, so each subscriber sees
     * the order and presenter as they are at that moment; bindActivity ties delivery to this
     * activity.
     */
    private Observable<Boolean> submitSubscription = AppObservable.bindActivity(this, Observable.defer(this::createRequest));

    @Override
    public void setCallbacks(Object presenter) {
        setPresenter((OrderListPresenter) presenter);
    }

    final Observable createRequest() {
        return Observable.create(new CommentRequestOnSubscribe(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_order);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);

        // This is null when the extra is absent; loadConsultantInfo checks for that, but doSubmit
        // reads order.id without a check.
        order = getIntent().getParcelableExtra(ARG_ORDER_BEAN);
        // bindViews must run first, because bindListeners and loadConsultantInfo use the fields it
        // assigns.
        bindViews();
        bindListeners();
        loadConsultantInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is paired with the unregister in onPause, so the activity is registered only while
        // it is in the foreground.
        AmigoApplication.get(this).getServiceSubscription().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.get(this).getServiceSubscription().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void bindViews() {
        consultantHeader = (ImageView) findViewById(R.id.imageview_consultant_header);
        consultantName = (TextView) findViewById(R.id.textview_consultant_name);
        serviceGradeBar = (RatingBar) findViewById(R.id.ratingbar_service_grade);
        attitudeBar = (RatingBar) findViewById(R.id.ratingbar_service_attitude);
        speedBar = (RatingBar) findViewById(R.id.ratingbar_respond_speed);
        serviceGradeLabel = (TextView) findViewById(R.id.textview_service_grade);
        attitudeLabel = (TextView) findViewById(R.id.textview_service_attitude);
        speedLabel = (TextView) findViewById(R.id.textview_respond_speed);
        noteInput = (EditText) findViewById(R.id.edittext_appraisal_note);
        findViewById(R.id.button_comment).setOnClickListener(this);
        // The labels are filled from the bars' starting ratings so they show text before the user
        // touches a bar.
        serviceGradeLabel.setText(levelText(serviceGradeBar.getRating()));
        attitudeLabel.setText(levelText(attitudeBar.getRating()));
        speedLabel.setText(levelText(speedBar.getRating()));
    }

    public void loadConsultantInfo() {
        if(order != null && order.c_user != null) {
            // When headimg is missing, an empty string is loaded instead of dereferencing null,
            // and the placeholder stands in for the picture.
            Glide.with(consultantHeader.getContext()).load(order.c_user.headimg == null ? "": order.c_user.headimg.thumb).placeholder(R.mipmap.default_user_head_pic)
                    .centerCrop().crossFade().into(consultantHeader);
            consultantName.setText(order.c_user.uname);
        }
    }

    /**
     * The signature matches RatingBar.OnRatingBarChangeListener; only the rating is used.
     */
    final void updateServiceGradeLabel(RatingBar bar, float rating, boolean pass) {
        serviceGradeLabel.setText(levelText(rating));
    }

    private void bindListeners() {
        serviceGradeBar.setOnRatingBarChangeListener(this::updateServiceGradeLabel);
        attitudeBar.setOnRatingBarChangeListener(this::updateAttitudeLabel);
        speedBar.setOnRatingBarChangeListener(this::updateSpeedLabel);
    }

    final void updateAttitudeLabel(RatingBar bar, float rating, boolean passed) {
        attitudeLabel.setText(levelText(rating));
    }

    final void updateSpeedLabel(RatingBar bar, float rating, boolean passed) {
        speedLabel.setText(levelText(rating));
    }

    /**
     * Maps a rating to one of six labels in R.array.comment_level, so the array needs at least six
     * entries. Each whole-star band [n, n+1) picks index n, exactly 5 picks index 5, and anything
     * below 1 picks index 0. For example, 3.5 picks index 3, and both 0 and 0.5 pick index 0.
     */
    private String levelText(float f) {
        String[] commentLevels = getResources().getStringArray(R.array.comment_level);
        if(f >= 1.0f && f < 2.0f) {
            return commentLevels[1];
        } else if(f >= 2.0f && f < 3.0f) {
            return commentLevels[2];
        } else if(f >= 3.0f && f < 4.0f) {
            return commentLevels[3];
        } else if(f >= 4.0f && f < 5.0f) {
            return commentLevels[4];
        } else if(f == 5.0f) {
            return commentLevels[5];
        } else {
            return commentLevels[0];
        }
    }

    protected void submitComment() {
        // The inputs are read once here, so the check and the submission use the same values even
        // if the bars change afterwards.
        String note = noteInput.getText().toString();
        float grade = serviceGradeBar.getRating();
        float attitude = attitudeBar.getRating();
        float speed = speedBar.getRating();
        Observable<Boolean> boundObservable = this.submitSubscription;
        // check the ratings first, then send the comment
        Observable.create(new RatingCheckOnSubscribe(this, grade, attitude, speed))
                .subscribe(passed -> doSubmit(grade, attitude, speed, note, passed), this::showLoadError);
    }

    /**
     * The passed value is not read; this runs only when RatingCheckOnSubscribe emits. The wait
     * dialog opened here is closed by onSubmitSuccess or showError.
     */
    final void doSubmit(float grade, float attitude, float speed, String note, Boolean passed) {
        this.showWaitDialog();
        presenter.commentOrder(UserSession.getToken(this.getApplicationContext()), order.id, grade, attitude, speed, note);
    }

    private void showLoadError(Throwable throwable) {
        // The message comes from the IllegalArgumentException raised by RatingCheckOnSubscribe and
        // is shown as a short toast.
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_comment) {
            // The analytics event is recorded before validation, so a tap is counted even when the
            // ratings are rejected.
            TCAgent.onEvent(this, "OrderInfoEvaluation");
            this.submitComment();
        }
    }

    @Override
    public void onSubmitSuccess(String message) {
        this.hideWaitDialog();
        // These two events tell the order list and the order detail screen to refresh;
        // StudentServiceOrderDetailActivity reloads when it receives the detail action.
        EventBus.getInstance().post("com.zenvavex.base.refresh_order_list_action", "");
        EventBus.getInstance().post("com.zenvavex.base.refresh_order_detail_action", "");
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The share screen starts with the same Order, and onBackPressed then closes this screen.
        ActivityCompat.startActivity(this, new Intent(this, CommentShareActivity.class).putExtra(ARG_ORDER_BEAN, order), null);
        this.onBackPressed();
    }

    @Override
    public void showError(String message) {
        this.hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(OrderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    /** Emits true once the screen has its order and presenter to send the comment through. */
    static final class CommentRequestOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final CommentOrderActivity activity;

        CommentRequestOnSubscribe(CommentOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // If either the order or the presenter is missing, the subscriber completes without
            // receiving a value.
            if (activity.order != null && activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /** Every one of the three ratings must be given (one star at least); else the error says so. */
    static final class RatingCheckOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final CommentOrderActivity activity;
        private final float grade;
        private final float attitude;
        private final float speed;

        RatingCheckOnSubscribe(CommentOrderActivity activity, float grade, float attitude, float speed) {
            this.activity = activity;
            this.grade = grade;
            this.attitude = attitude;
            this.speed = speed;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Any rating below one star fails the check. For example, grade 4, attitude 0 and
            // speed 5 end in onError, and onNext is not called.
            if (grade < 1.0f || attitude < 1.0f || speed < 1.0f) {
                subscriber.onError(new IllegalArgumentException(activity.getString(R.string.comment_rating_empty_alert)));
            } else {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }
    }
}
