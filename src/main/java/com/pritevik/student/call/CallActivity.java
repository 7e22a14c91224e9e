/*
 * Shows an incoming audio or video call from the session presenter's peer, ringing and vibrating
 * until the user accepts or refuses. Accepting calls acceptInvite, after which the presenter's
 * broadcasts drive the rest: ACCEPT_COMPLETE enters the room, ROOM_JOIN_COMPLETE opens AvActivity
 * and closes this screen, and INVITE_CANCELED just closes it. Refusing picks a reason from an
 * action sheet, sends it to the peer as a C2C text message and ends the call. The caller's name
 * and picture are fetched asynchronously and stored for handing on to AvActivity.
 */
package com.pritevik.student.call;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.AvActivity;
import com.bumptech.glide.Glide;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.zenvavex.base.BaseApplication;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.ActionSheet;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.net.UserService;
import com.zenvavex.base.qavsdk.presenter.SessionPresenter;

import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.android.content.ContentObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CallActivity extends BaseActvity implements View.OnClickListener {

    private ActionSheet.Builder actionSheet;
    private String identifier;

    private Subscription subscription;
    private Subscription userSubscription;
    private String selfIdentifier;
    SessionPresenter avPresenter;
    private TextView nameText;
    private ImageView headerImage;
    private Vibrator vibrator;
    private MediaPlayer ringPlayer;
    private User user;
    /**
     * Read once from the launching intent and passed to enterRoom to choose audio or video.
     */
    private boolean isVideo = false;
    private TIMConversation conversation;
    String[]  refuseReasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        nameText = (TextView) findViewById(R.id.textview_call_name);
        headerImage = (ImageView) findViewById(R.id.imageview_call_header);
        findViewById(R.id.button_recrive).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        ringPlayer = MediaPlayer.create(this, R.raw.ring);
        // Looping keeps the ring going until onStop stops it.
        ringPlayer.setLooping(true);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        avPresenter = ((BaseApplication)getApplication()).getSessionPresenter();
        loadRoomInfo();
        subscribeBroadcasts();
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, avPresenter.getPeerIdentifier());
        UserSession.prepare(getApplicationContext());
        refuseReasons = getResources().getStringArray(R.array.refuse_reason);
        // Only non-negative positions index refuseReasons; the chosen text is sent to the peer
        // before the call is ended and the invite refused.
        actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelTitle(R.string.cancel_label).setItems(
                refuseReasons
        ).setListener(new ActionSheet.OnItemClickListener() {
            @Override public void onItemClick(int position) {
                if(position >= 0){
                    sendTextMessage(refuseReasons[position]);
                    avPresenter.endCall();
                    avPresenter.refuseInvite();
                    finish();
                }
            }
        });
    }

    private void subscribeBroadcasts() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.base.ACTION_ACCEPT_COMPLETE");
        intentFilter.addAction("com.example.base.ACTION_INVITE_CANCELED");
        intentFilter.addAction("com.example.base.ACTION_ROOM_JOIN_COMPLETE");
        subscription = ContentObservable.fromBroadcast(this, intentFilter)
                .subscribe(intent -> {
                    handleIntent(intent);
                }, Throwable::printStackTrace);
    }

    private void handleIntent(Intent intent){
        String action = intent.getAction();
        com.orhanobut.logger.Logger.t(CallActivity.class.getSimpleName()).d("WL_DEBUG onReceive action = " + action, new Object[0]);
        if (action.equals("com.example.base.ACTION_ACCEPT_COMPLETE")) {
            // Both identifiers are saved here because startAvActivity forwards them later.
            identifier = intent.getStringExtra("identifier");
            selfIdentifier = intent.getStringExtra("selfidentifier");
            // A missing roomId becomes -1, and a missing av_error_result counts as 0, which is
            // treated as success; a non-zero result leaves this screen open.
            long roomId = intent.getLongExtra("roomId", -1);
            int result = intent.getIntExtra("av_error_result", 0);
            if(result == 0){
                avPresenter.enterRoom(roomId, identifier, isVideo);
            }
        } else if (action.equals("com.example.base.ACTION_INVITE_CANCELED")) {
            finish();
        } else if(action.equals("com.example.base.ACTION_ROOM_JOIN_COMPLETE")){
            int result = intent.getIntExtra("av_error_result", 0);
            if(result == 0){
                // Reached only after a successful join: AvActivity takes over the call and this
                // screen finishes.
                startAvActivity();
                finish();
            }
        }
    }

    @Override protected void setupViews() {

    }

    @Override protected void onResume() {
        super.onResume();
        // Checked on every resume: if the presenter is already in a meeting, the invite is refused
        // with the p_metting message.
        finishIfInMeeting();
        if(ringPlayer != null){
            // Stop then prepare returns the player to the prepared state, whether it came fresh
            // from MediaPlayer.create or was stopped in onStop, so start is valid and the ring
            // restarts from the beginning.
            ringPlayer.stop();
            try {
                ringPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ringPlayer.start();
        }
        // Millisecond durations alternating off and on, starting with a 3000 ms wait: vibrate
        // 1000, pause 2000, vibrate 5000, pause 3000, vibrate 1000. The repeat index -1 plays the
        // pattern once.
        long[] pattern = {3000, 1000, 2000, 5000, 3000, 1000};
        vibrator.vibrate(pattern, -1);

    }

    @Override protected void onStop() {
        super.onStop();
        if(ringPlayer != null){
            ringPlayer.stop();
        }
        if(vibrator != null){
            vibrator.cancel();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops broadcast delivery and drops a caller lookup still in flight, so
        // neither callback reaches a destroyed activity.
        if(subscription != null) {
            subscription.unsubscribe();
        }
        if(userSubscription != null) {
            userSubscription.unsubscribe();
        }
        if(ringPlayer != null){
            ringPlayer.release();
            // Nulling the player makes the ring checks in onResume and onStop skip it after
            // release.
            ringPlayer = null;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so it cannot dismiss the incoming call; other keys get the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_recrive:
                avPresenter.acceptInvite();
                break;
            case R.id.button_cancel:
                actionSheet.show();
                break;
        }
    }

    public void startAvActivity() {
        com.orhanobut.logger.Logger.t(CallActivity.class.getSimpleName()).d("WL_DEBUG startActivity", new Object[0]);
        // The audio service is started only when the presenter, its context and the audio control
        // all exist.
        if(avPresenter != null && avPresenter.getAvContext() != null && avPresenter.getAvContext().getAudioCtrl() != null) {
            avPresenter.getAvContext().getAudioCtrl().startTRAEService();
        }
        // user is whatever showUser stored; it is null if the caller lookup has not finished or
        // has failed.
        ActivityCompat.startActivity(this,
                new Intent(Intent.ACTION_MAIN)
                        .putExtra("identifier", identifier)
                        .putExtra("selfidentifier", selfIdentifier)
                        .putExtra("arg_user", user)
                        .setClass(this, AvActivity.class),
                ActivityOptionsCompat.makeCustomAnimation(
                        this,
                        android.support.design.R.anim.abc_fade_in,
                        android.support.design.R.anim.abc_fade_out).toBundle());
    }

    /**
     * Fetches the peer's profile with the session token on an io thread, turns the response into a
     * string, parses it into a User and hands it to showUser on the main thread; errors go to
     * onLoadError.
     */
    private void loadRoomInfo() {
        userSubscription = ApiClient.getRetrofit().create(UserService.class)
                .getUserInfo(avPresenter.getPeerIdentifier(), UserSession.getToken(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .flatMap(ApiClient.responseToString())
                .flatMap(CallActivity::toObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUser,
                        e -> onLoadError(e));
    }

    /**
     * Observable.just takes an already parsed value, so parsing happens when flatMap calls this
     * method, not when the returned observable is subscribed.
     */
    static Observable<User> toObservable(String responseString){
        return Observable.just(ResponseParser.parseUser(responseString))
                .subscribeOn(Schedulers.io());
    }

    private void showUser(User user) {
        this.user = user;
        nameText.setText(user.uname);
        // A thumb is loaded only when headimg is present, with the default head picture as
        // placeholder; otherwise the image view keeps what the layout shows.
        if(user.headimg != null){
            Glide.with(headerImage.getContext())
                    .load(user.headimg.thumb)
                    .placeholder(R.mipmap.default_user_head_pic)
                    .centerCrop()
                    .crossFade()
                    .into(headerImage);
        }
    }

    // a failed caller lookup is ignored
    private static void onLoadError(Throwable e){
    }

    private void sendTextMessage(String message) {

        TIMMessage timMessage = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(message);
        // A non-zero result from addElement means the text element was not attached, so nothing is
        // sent.
        if(timMessage.addElement(textElem) !=0 ){
            return;
        }

        // Both callbacks are empty, so the outcome of the send is never observed and callers go
        // straight on to ending the call.
        conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage> () {
            @Override public void onError(int code, String desc) {
            }

            @Override public void onSuccess(TIMMessage timMessage) {
            }
        });
    }

    protected void finishIfInMeeting() {
        if(avPresenter.isInMeeting()){
            sendTextMessage(getString(R.string.p_metting));
            avPresenter.refuseInvite();
            avPresenter.endCall();
            finish();
        }
    }
}
