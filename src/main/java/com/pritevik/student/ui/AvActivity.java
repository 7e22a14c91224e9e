/*
 * Runs the screen of an audio/video call. onCreate marks the application as in a call, takes the
 * application's AvPresenter and hands it this screen's content view, or clears the flag and
 * finishes if the presenter has no AV context. The bottom-bar buttons go through onClick to the
 * presenter (speaker, microphone, camera on/off, front/back switch, hang-up), and results come
 * back as broadcasts to AvStateReceiver, which redraws the buttons, closes the wait dialog or
 * hangs up. An OrientationListener passes the device's rotation to the presenter in 90-degree
 * steps while the screen is resumed. hangUp, onBackPressed and the failed start each clear the
 * application's in-call flag.
 */
package com.pritevik.student.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.tencent.av.utils.PhoneStatusTools;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.qavsdk.presenter.AvPresenter;
import com.zenvavex.base.qavsdk.presenter.SessionPresenter;
import com.zenvavex.base.view.MicCheckable;

public class AvActivity extends BaseActvity implements View.OnClickListener {
    private Chronometer chronometer;
    TextView nameView;
    ImageView headerView;
    boolean paused = false;
    AvPresenter presenter;

    public static final String USER_EXTRA = "arg_user";
    /**
     * Starts checked, meaning the microphone is on. It is built with the field initialisers,
     * before onCreate sets presenter, and its callback checks presenter and its AV context before
     * use.
     */
    private MicCheckable micToggle = new AvMicCheckable(this, true);
    /**
     * cameraError and switchCameraError keep the last return codes of toggleCamera and
     * switchCamera; any nonzero code opens the matching error dialog in onClick.
     */
    int cameraError = 0;
    int switchCameraError = 0;
    String identifier = "";
    String selfIdentifier = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qav);
        // Keeps the display from sleeping for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();

        // The receiver matches the first five actions through the AvPresenter and SessionPresenter
        // constants and the last two by literal, so these strings must equal those constants'
        // values; an action left out here never reaches onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.base.ACTION_SURFACE_CREATED");
        intentFilter.addAction("com.example.base.ACTION_ENABLE_CAMERA_COMPLETE");
        intentFilter.addAction("com.example.base.ACTION_SWITCH_CAMERA_COMPLETE");
        intentFilter.addAction("com.example.base.ACTION_OUTPUT_MODE_CHANGE");
        intentFilter.addAction("com.example.base.ACTION_PEER_LEAVE");
        intentFilter.addAction("com.example.base.ACTION_PEER_CAMERA_OPEN");
        intentFilter.addAction("com.example.base.ACTION_PEER_CAMERA_CLOSE");
        intentFilter.addAction("com.example.base.ACTION_PEER_MIC_OPEN");
        intentFilter.addAction("com.example.base.ACTION_PEER_MIC_CLOSE");
        // stateReceiver is already set by its field initialiser, even though it is declared
        // further down; it stays registered until onDestroy.
        registerReceiver(stateReceiver, intentFilter);
        // The dialog is closed by hideWaitDialog, called when the surface-created or a
        // camera-complete broadcast arrives.
        showProgressDialog(R.string.interface_initialization);

        ((AmigoApplication)getApplication()).setInAvCall(true);
        presenter = ((AmigoApplication) getApplication()).getAvPresenter();
        // The starting intent must carry extras; getExtras() is null on an intent without any.
        identifier = getIntent().getExtras().getString("identifier");
        selfIdentifier = getIntent().getExtras().getString("selfidentifier");

        // Without an AV context the call cannot run, so the flag is cleared and finish() is
        // requested; the orientation listener and chronometer below still start in that case.
        if (presenter.getAvContext() != null) {

            presenter.initVideoView(getApplication(), findViewById(android.R.id.content));

            micToggle.setChecked(true);


            // Mode 0 is the mode onClick picks when leaving hands-free, so the call starts with
            // hands-free off.
            presenter.getAvContext().getAudioCtrl().setAudioOutputMode(0);
        } else {
            ((AmigoApplication)getApplication()).setInAvCall(false);
            finish();
        }

        // The listener only exists after this; sensing starts in onResume and stops in onPause.
        initOrientationListener();
        // Counts the call's elapsed time from this moment.
        chronometer.start();
    }



    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // The presenter's onResume, onPause and onDestroy are driven from the matching activity
        // callbacks.
        presenter.onResume();
        enableOrientation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        presenter.onPause();
        disableOrientation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(stateReceiver);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onBackPressed() {
        // The flag is cleared after the base class has handled back.
        super.onBackPressed();
        ((AmigoApplication)getApplication()).setInAvCall(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event is consumed here and never reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the first call builds the dialog with stringId. Later calls set stringId as the content
     * of the existing dialog and re-show it.
     */
    public void showProgressDialog(int stringId) {
        // loadingDialog is inherited; the cast in the else branch relies on it having been built
        // here as a MaterialDialog.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this).theme(Theme.LIGHT).content(stringId).progress(true, 0).show();
        } else {
            ((MaterialDialog) loadingDialog).setContent(getString(stringId));
            loadingDialog.show();
        }
    }

    final void moveVideoOffscreen() {
        SurfaceView avVideo = (SurfaceView) findViewById(R.id.av_video_surfaceView);
        ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) avVideo
                .getLayoutParams();
        // Margins are in pixels: a -3000 left margin shifts the surface far off the left edge
        // while it stays in the layout; the wait dialog then closes.
        l.leftMargin = -3000;
        avVideo.setLayoutParams(l);
        hideWaitDialog();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.qav_bottombar_handfree) {
            // Flips the output: hands-free now on gives mode 0, off gives mode 1. The button's
            // look changes only when ACTION_OUTPUT_MODE_CHANGE arrives.
            int audioOutputMode = presenter.isHandfree() ? 0 : 1;
            presenter.getAvContext().getAudioCtrl().setAudioOutputMode(audioOutputMode);

        } else if (id == R.id.qav_bottombar_mute) {
            micToggle.toggle();
        } else if (id == R.id.qav_bottombar_camera) {
            // Read before the toggle, so it names the direction: true means the camera is being
            // turned off and picks the "off" progress and error texts.
            boolean enabled = presenter.isCameraEnabled();
            showProgressDialog(enabled?R.string.at_off_camera:R.string.at_on_camera);
            this.cameraError = this.presenter.toggleCamera();
            updateCameraButtons();
            if (this.cameraError != 0) {
                showErrorDialog(enabled ? R.string.off_camera_failed : R.string.on_camera_failed);
            }
        }  else if (id == R.id.qav_bottombar_hangup) {
             hangUp();
        } else if (id == R.id.qav_bottombar_switchcamera) {
            // Read before the switch: true means the front camera is active and the switch goes to
            // the back one.
            final boolean value = presenter.isFrontCamera();
            showProgressDialog(value?R.string.at_switch_back_camera:R.string.at_switch_front_camera);
            this.switchCameraError = this.presenter.switchCamera();
            updateCameraButtons();
            if (this.switchCameraError != 0) {
                showErrorDialog(value ? R.string.switch_back_camera_failed
                        : R.string.switch_front_camera_failed);
            }
        }
    }

    /** 更新视频通话界面各按钮状态 */
    final void updateCameraButtons() {
        // Camera on shows the switch button and hides hands-free; camera off does the reverse. For
        // example camera on with the front camera gives a selected camera button, a visible
        // selected switch button and no hands-free button.
        boolean camera_state = presenter.isCameraEnabled();
        boolean front_camera = presenter.isFrontCamera();
        Button cameraBtn = (Button) findViewById(R.id.qav_bottombar_camera);
        Button switchCameraBtn = (Button) findViewById(R.id.qav_bottombar_switchcamera);
        Button handfree = (Button) findViewById(R.id.qav_bottombar_handfree);
        if (camera_state) {
            cameraBtn.setSelected(true);//摄像头开启
            handfree.setVisibility(View.GONE);
            switchCameraBtn.setVisibility(View.VISIBLE);
            if (front_camera) {
                switchCameraBtn.setSelected(true);//前置摄像头开启
            } else {
                switchCameraBtn.setSelected(false);
            }
        } else {
            cameraBtn.setSelected(false);//摄像头关闭
            handfree.setVisibility(View.VISIBLE);//显示免提键
            switchCameraBtn.setVisibility(View.GONE);

        }
    }

    /**
     * 更新免提按钮状态
     */
    final void updateHandfreeButton() {
        Button handfreeBtn = (Button) findViewById(R.id.qav_bottombar_handfree);
        if (presenter.isHandfree()) {
            handfreeBtn.setSelected(true);
        } else {
            handfreeBtn.setSelected(false);
        }
    }

    void initOrientationListener() {
        // Builds the listener once; later calls keep the existing one.
        if (orientationListener == null) {
            orientationListener = new OrientationListener(super.getApplicationContext(),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    void enableOrientation() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    void disableOrientation() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }




    private void initViews() {

        // All five bottom-bar buttons share onClick, which tells them apart by id.
        findViewById(R.id.qav_bottombar_handfree).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_mute).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_camera).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_hangup).setOnClickListener(this);
        findViewById(R.id.qav_bottombar_switchcamera).setOnClickListener(this);

        headerView = (ImageView) findViewById(R.id.imageview_header);
        nameView = (TextView) findViewById(R.id.textview_name);
        chronometer = (Chronometer) findViewById(android.support.design.R.id.chronometer);
        // Without a user extra the name and picture stay as laid out; the head image loads only
        // when headimg is present, with a placeholder until it arrives.
        User peerUser = getIntent().getParcelableExtra(USER_EXTRA);
        if(peerUser != null) {
            nameView.setText(peerUser.uname);
            if(peerUser.headimg != null) {
                com.bumptech.glide.Glide.with(this).load(peerUser.headimg.thumb).placeholder(R.mipmap.default_user_head_pic).centerCrop().into(headerView);
            }
        }
    }

    /**
     * Turns sensor angles into a rotation of 0, 90, 180 or 270 for the presenter, acting only
     * after the angle has moved at least 20 degrees from the last reading it acted on.
     */
    class OrientationListener extends OrientationEventListener {
        boolean isTablet = false;
        /**
         * Any negative value means nothing recorded; the first known reading then compares against
         * 0.
         */
        int lastOrientation = -25;

        public OrientationListener(Context context, int rate) {
            super(context, rate);
            isTablet = PhoneStatusTools.isTablet(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN (-1, e.g. the device lying flat) is only stored, which makes the
            // next real reading compare against 0.
            if (orientation == ORIENTATION_UNKNOWN) {
                if (lastOrientation != orientation) {
                }
                lastOrientation = orientation;
            } else {
                if (lastOrientation < 0) {
                    lastOrientation = 0;
                }
                // A plain difference, not around the circle: last 0 and reading 15 is ignored,
                // reading 25 acts and stores 25; last 350 and reading 5 differs by -345 and also
                // acts.
                if ((orientation - lastOrientation) >= 20
                        || (orientation - lastOrientation) <= -20) {
                    lastOrientation = orientation;
                    // lastOrientation keeps the raw angle; only the angle used below is shifted.
                    // On a tablet 30 becomes -60, then 300.
                    if (isTablet) {
                        orientation = orientation - 90;
                        if (orientation < 0) {
                            orientation = orientation + 360;
                        }
                    }
                    // Bands: 45–134 gives 90, 135–224 gives 180, 225–314 gives 270, and 315–359 or
                    // 0–44 gives 0. The tablet reading 30 (shifted to 300) therefore gives 270.
                    if ((orientation <= 314) && (orientation >= 45)) {
                        if ((orientation > 44) && (orientation < 135)) {
                            // 手机右转
                            if (presenter != null) {
                                presenter.setRotation(90);
                            }
                        } else if ((orientation > 134) && (orientation < 225)) {
                            // 手机倒置
                            if (presenter != null) {
                                presenter.setRotation(180);
                            }
                        } else {
                            // 手机左转
                            if (presenter != null) {
                                presenter.setRotation(270);
                            }
                        }
                    } else {
                        // 手机正常
                        if (presenter != null) {
                            presenter.setRotation(0);
                        }
                    }
                }
            }
        }
    }

    boolean pendingFlag = false;
    boolean finishedFlag = false;
    boolean micEnabled = true;
    /**
     * Set only by initOrientationListener; enable and disable skip it while it is null.
     */
    private OrientationEventListener orientationListener = null;

    /**
     * One receiver for the activity's life, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver stateReceiver = new AvStateReceiver(this);

    /**
     * 提示弹窗提示
     */
    final void showErrorDialog(int strId) {

        // A plain message with only an OK button.
        new MaterialDialog.Builder(this).content(strId).positiveText(android.R.string.ok).show();
    }

    /**
     * Ends the call from the hang-up button or when the peer leaves: stops the audio service,
     * leaves the room, clears the in-call flag and finishes.
     */
    final void hangUp() {
        // The audio service is stopped only when the presenter, its AV context and the audio
        // control all exist.
        if (presenter != null && presenter.getAvContext() != null
                && presenter.getAvContext().getAudioCtrl() != null) {
            presenter.getAvContext().getAudioCtrl().stopTRAEService();
        }
        this.presenter.exitRoom();
        ((AmigoApplication)getApplication()).setInAvCall(false);
        finish();
    }

    /** The microphone switch: on, the call hears this side; the mute button is lit while off. */
    static class AvMicCheckable extends MicCheckable {
        private final AvActivity activity;

        AvMicCheckable(AvActivity activity, boolean checked) {
            super(checked);
            this.activity = activity;
        }

        @Override
        protected void onCheckedChanged(boolean checked) {
            // micEnabled and the mute button follow the switch even when there is no AV context to
            // tell.
            activity.micEnabled = checked;
            if (activity.presenter != null && activity.presenter.getAvContext() != null) {
                activity.presenter.getAvContext().getAudioCtrl().enableMic(checked);
            }
            View mute = activity.findViewById(R.id.qav_bottombar_mute);
            // findViewById gives null before the layout is set, hence the check.
            if (mute != null) {
                mute.setSelected(!checked);
            }
        }
    }

    /** The call's state as the device and the peer report it (AvPresenter, SessionPresenter). */
    static class AvStateReceiver extends BroadcastReceiver {
        private final AvActivity activity;

        AvStateReceiver(AvActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ENABLE and SWITCH complete both end the wait started in onClick and redraw the
            // camera buttons from the presenter's new state.
            if (AvPresenter.ACTION_SURFACE_CREATED.equals(action)) {
                activity.moveVideoOffscreen();
            } else if (AvPresenter.ACTION_ENABLE_CAMERA_COMPLETE.equals(action)
                    || AvPresenter.ACTION_SWITCH_CAMERA_COMPLETE.equals(action)) {
                activity.hideWaitDialog();
                activity.updateCameraButtons();
            } else if (AvPresenter.ACTION_OUTPUT_MODE_CHANGE.equals(action)) {
                activity.updateHandfreeButton();
            } else if (SessionPresenter.ACTION_PEER_LEAVE.equals(action)) {
                activity.hangUp();
            } else if ("com.example.base.ACTION_PEER_CAMERA_OPEN".equals(action)) {
                activity.headerView.setVisibility(View.GONE);
            } else if ("com.example.base.ACTION_PEER_CAMERA_CLOSE".equals(action)) {
                activity.headerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
