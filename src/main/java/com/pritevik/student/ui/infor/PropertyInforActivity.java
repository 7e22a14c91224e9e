/*
 * Shows the signed-in user's profile and lets each field be edited in a separate child screen. A
 * tap on a row opens that screen for a result under its own request code. In onActivityResult the
 * code updates the shared user object and the row's label, then sends the whole profile to the
 * presenter. A new head picture is picked, then cropped, then previewed from the crop file, then
 * uploaded. The presenter is handed over through setCallbacks after attach in onCreate, and its
 * outcome comes back to onRequestSuccess, onRequestFailed or onHeadPicUploaded, each of which
 * closes the wait dialog.
 */
package com.pritevik.student.ui.infor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.ui.EditPropertyActivity;
import com.pritevik.student.ui.ListDatasActivity;
import com.pritevik.student.ui.MutiEditPropertyActivity;
import com.pritevik.student.ui.region.SelectRegionActivity;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.HeadPic;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.AppPathConfig;
import com.zenvavex.base.common.RightHintTextView;
import com.zenvavex.base.photo.ClipPicActivity;
import com.zenvavex.base.presenter.user.UpdateInfoView;
import com.zenvavex.base.presenter.user.UploadHeadPicView;
import com.zenvavex.base.presenter.user.UserPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.zenvavex.base.common.RegionManager;

import rx.Observable;
import rx.android.app.AppObservable;

public class PropertyInforActivity extends BaseActvity implements View.OnClickListener, UpdateInfoView, UploadHeadPicView {
    /**
     * Request codes tell onActivityResult which child screen a result came from, so each one must
     * stay distinct.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_LIVE_CITY = 2;
    private static final int REQUEST_SEX = 3;
    private static final int REQUEST_HEAD_PIC = 4;
    private static final int REQUEST_CLIP_PIC = 5;
    private static final int REQUEST_INFO_SELF = 7;
    private static final int REQUEST_AGE = 8;
    private static final int REQUEST_STUDY_SCHOOL = 9;
    /**
     * Stays null until the presenter manager hands one over through setCallbacks; saveInfo and
     * uploadHeadPic call it without a check.
     */
    UserPresenter presenter;
    private ImageView headView;
    private RightHintTextView nicknameView;
    private RightHintTextView sexView;
    private RightHintTextView liveCityView;
    private RightHintTextView schoolView;
    private RightHintTextView introView;
    // Bound to this activity; each subscription defers to createUpdateObservable()
    private Observable<Boolean> updateAction = AppObservable.bindActivity(this, Observable.defer(() -> createUpdateObservable()));
    private User user;
    private RightHintTextView ageView;
    /**
     * Emits a single true and then completes, so each subscription to updateAction runs its
     * callback once.
     */
    final Observable<Boolean> createUpdateObservable(){
        return Observable.<Boolean>create(subscriber -> {
            subscriber.onNext(true);
            subscriber.onCompleted();
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_property_infor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.personal_infor_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        // Loaded before fillViews reads it; every edit below changes this same object, and
        // saveInfo sends all of its fields.
        user = UserSession.getUser(this);
        initViews();
        fillViews();
        // Attach comes last, after the views are filled; setCallbacks is where the UserPresenter
        // arrives, and every save or upload depends on it.
        AmigoApplication.from(this).getPresenterManager().attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmigoApplication.from(this).getPresenterManager().detach(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_property_infor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles both the up arrow and the change-password item; true is returned for every item,
        // including ones that match neither.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        if(item.getItemId() == R.id.modify_pwd_menu){
            startActivity(new Intent(this, StudentModifyPasswordActivity.class));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.frame_live_city:
                Intent intent = new Intent(this, SelectRegionActivity.class);
                // Passes the stored region key, not the shown label, so the picker can mark the
                // current choice.
                intent.putExtra("recently_region", user.city);
                intent.putExtra("country_code_param", "CN");
                startActivityForResult(intent, REQUEST_LIVE_CITY);
                break;
            case R.id.frame_head_pic:
                UserSession.selectPhoto(this, REQUEST_HEAD_PIC);
                break;
            case R.id.frame_nickname:
                openEditor(getString(R.string.name_label), nicknameView.getText().toString(), REQUEST_NICKNAME);
                break;
            case R.id.frame_sex:
                Intent intentSex = new Intent(this, ListDatasActivity.class);
                intentSex.putExtra("actionbar_title", getString(R.string.sex_label));
                intentSex.putExtra("datas", getResources().getStringArray(R.array.sex_arr));
                intentSex.putExtra("recentlyData", sexView.getText().toString());
                startActivityForResult(intentSex, REQUEST_SEX);
                break;
            case R.id.frame_age:
                openEditor(getString(R.string.age_label), ageView.getText().toString(), REQUEST_AGE);
                break;
            case R.id.frame_study_school:
                openEditor(getString(R.string.study_school_label), schoolView.getText().toString(), REQUEST_STUDY_SCHOOL);
                break;
            case R.id.frame_infor_self:
                Intent intent1 = new Intent(this, MutiEditPropertyActivity.class);
                intent1.putExtra("default_text", introView.getText().toString());
                intent1.putExtra("actionbar_title", getString(R.string.infor_self_label));
                startActivityForResult(intent1, REQUEST_INFO_SELF);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves both the user object and the labels unchanged. Each
        // branch copies the result into one user field and its label, then saves.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_NICKNAME && null != data){
                    String value = data.getStringExtra("result_text");
                    user.uname = value;
                    nicknameView.setText(value);
                    saveInfo();
            }else if(requestCode == REQUEST_LIVE_CITY && null != data){
                    String value = data.getStringExtra("selectregion_value_param");
                    String key = data.getStringExtra("selectregion_key_param");
                    // The key is stored and the readable value is shown; fillViews turns the key
                    // back into a label through RegionManager.
                    user.city = key;
                    liveCityView.setText(value);
                    saveInfo();
            }else if(requestCode == REQUEST_SEX && null != data){
                    String value = data.getStringExtra("result_text");
                    sexView.setText(value);
                    // The choice is compared with the first entry of sex_arr: a match gives 1 and
                    // anything else gives 2, the same mapping fillViews reverses.
                    user.sex = value.equals(getResources().getStringArray(R.array.sex_arr)[0]) ? 1 : 2;
                    saveInfo();
            }else if (requestCode == REQUEST_AGE && null != data){
                    String value = data.getStringExtra("result_text");
                    // The age editor was opened with input_type 2 by openEditor; the text is
                    // parsed into an int here.
                    user.age = Integer.parseInt(value);
                    ageView.setText(value);
                    saveInfo();
            }else if(requestCode == REQUEST_INFO_SELF && null != data){
                    String value = data.getStringExtra("result_text");
                    user.intro = value;
                    introView.setText(value);
                    saveInfo();
            }else if(requestCode == REQUEST_HEAD_PIC && null != data){
                    // Only the first selected photo is used; an empty path skips the crop step
                    // entirely.
                    String photoFileName = data.<PhotoInfo>getParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS).get(0).getPath();
                    if(!TextUtils.isEmpty(photoFileName)){
                        Intent intent = new Intent(PropertyInforActivity.this, ClipPicActivity.class);
                        intent.putExtra("clip_photo_path", photoFileName);
                        startActivityForResult(intent, REQUEST_CLIP_PIC);
                    }
            }else if(requestCode == REQUEST_CLIP_PIC ){
                // Each crop is written to the same CLIP_PHOTO_PATH, so memory and disk caching are
                // turned off to keep an earlier crop from being shown.
                Glide.with(headView.getContext()).load(AppPathConfig.CLIP_PHOTO_PATH).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.default_user_head_pic).centerCrop().dontAnimate().into(headView);
                // The local preview appears at once and is replaced by the server thumbnail in
                // onHeadPicUploaded.
                uploadHeadPic();
            }else if(requestCode == REQUEST_STUDY_SCHOOL){
                String value = data.getStringExtra("result_text");
                user.school = value;
                schoolView.setText(value);
                saveInfo();
            }
        }
    }

    private void initViews() {
        findViewById(R.id.frame_head_pic).setOnClickListener(this);
        headView = (ImageView) findViewById(R.id.imageview_head);
        findViewById(R.id.frame_nickname).setOnClickListener(this);
        nicknameView = (RightHintTextView) findViewById(R.id.textview_nickname);
        findViewById(R.id.frame_sex).setOnClickListener(this);
        sexView = (RightHintTextView) findViewById(R.id.textview_sex);
        findViewById(R.id.frame_age).setOnClickListener(this);
        ageView = (RightHintTextView) findViewById(R.id.textview_age);
        findViewById(R.id.frame_live_city).setOnClickListener(this);
        liveCityView = (RightHintTextView) findViewById(R.id.textview_live_city);
        findViewById(R.id.frame_study_school).setOnClickListener(this);
        schoolView = (RightHintTextView) findViewById(R.id.textview_study_school);
        findViewById(R.id.frame_infor_self).setOnClickListener(this);
        introView = (RightHintTextView) findViewById(R.id.textview_infor_self);
    }

    /**
     * Copies the user's stored values into the rows; a value that counts as unset leaves its row
     * as it was.
     */
    private void fillViews() {
        if(null != user.headimg){
            Glide.with(headView.getContext()).load(user.headimg.thumb).placeholder(R.mipmap.default_user_head_pic).centerCrop().dontAnimate().into(headView);
        }
        nicknameView.setText(user.uname);
        String[] sexArr = getResources().getStringArray(R.array.sex_arr);
        // For example, sex 2 shows sex_arr[1]. Any value other than 1 or 2 leaves the label blank.
        if(user.sex == 1){
            sexView.setText(sexArr[0]);
        }else if(user.sex == 2){
            sexView.setText(sexArr[1]);
        }
        // An age of 0 is treated as not set, so no number is shown.
        if(user.age != 0){
            ageView.setText(String.valueOf(user.age));
        }

        schoolView.setText(user.school);
        introView.setText(user.intro);
        if(!TextUtils.isEmpty(user.city)){
            liveCityView.setText(RegionManager.getInstance(this).getRegionValue(user.city));
        }
    }

    /**
     * Uploads the cropped file with the session token; the wait dialog shown here is closed by
     * onHeadPicUploaded or onRequestFailed.
     */
    private void uploadHeadPic() {
        updateAction.subscribe(aBoolean -> {
            showWaitDialog();
            presenter.uploadHeadPic(UserSession.getToken(getApplicationContext()), AppPathConfig.CLIP_PHOTO_PATH);
        });

    }
    /**
     * Sends the full profile rather than only the changed field, with an empty string in the
     * argument after city.
     */
    private void saveInfo() {
        updateAction.subscribe(aBoolean -> {
            showWaitDialog();
            presenter.updateUserInfo(UserSession.getToken(getApplicationContext()), user.uname, user.age, user.sex, user.city, "", user.intro, user.school);
        });
    }

    /**
     * The first argument becomes the toolbar title and the second the prefilled text; only
     * REQUEST_AGE adds an input_type extra.
     */
    private void openEditor(String position, String name, int requestCode) {
        Intent nicknameIntent = new Intent(PropertyInforActivity.this, EditPropertyActivity.class);
        nicknameIntent.putExtra("default_text", name);
        nicknameIntent.putExtra("actionbar_title", position);
        if(requestCode == REQUEST_AGE){
            nicknameIntent.putExtra("input_type", 2);
        }
        startActivityForResult(nicknameIntent, requestCode);
    }
    @Override
    public void onRequestSuccess(String message) {
        // Closes the wait dialog opened by saveInfo or uploadHeadPic, then shows the server
        // message.
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFailed(String message) {
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(UserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onHeadPicUploaded(HeadPic headPic) {
        hideWaitDialog();
        // Keeping the returned HeadPic on the user also gives fillViews the new thumbnail.
        user.headimg = headPic;
        Glide.with(headView.getContext()).load(user.headimg.thumb).placeholder(R.mipmap.default_user_head_pic).centerCrop().dontAnimate().into(headView);
    }

    @Override
    public void setCallbacks(Object callback) {
        // The callback must be a UserPresenter, or the cast throws ClassCastException.
        setPresenter((UserPresenter) callback);
    }
}
