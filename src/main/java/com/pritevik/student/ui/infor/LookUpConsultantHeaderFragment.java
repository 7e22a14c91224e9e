/*
 * Fills a consultant header with the avatar, school name and background, intro, name, age with a
 * sex icon, and job status. It also keeps a photo list that a tap on the avatar opens in
 * PhotoPreviewActivity. Views are looked up in onActivityCreated, so bindConsultant must run after
 * that. Binding attaches the fragment to the application's photos presenter; from then on
 * addPhotos grows the list and the shown count, and onDestroyView detaches and empties it.
 */
package com.pritevik.student.ui.infor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.bumptech.glide.Glide;
import com.zenvavex.base.activity.BaseFragment;
import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.contract.photos.ConsultantPhotosCallbacks;
import com.zenvavex.base.contract.photos.ConsultantPhotosView;
import com.zenvavex.base.photo.PhotoPreviewActivity;

import java.util.ArrayList;

public class LookUpConsultantHeaderFragment extends BaseFragment
        implements View.OnClickListener, ConsultantPhotosView {
    private TextView schoolName;
    private ImageView headerImage;
    private TextView noteText;
    private TextView nameText;
    private TextView ageText;
    private ImageView schoolBackground;
    private Bitmap headerBitmap;
    private TextView studyStatusText;
    private User consultant;
    /**
     * Holds the head image plus every photo added; its size is the count on screen.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Kept so a later bind can remove exactly the entry this one added.
     */
    private Photo headPhoto;
    private TextView photoCountText;
    /**
     * True while attached to the photos presenter, so onDestroyView detaches only after a bind.
     */
    private boolean subscribed = false;

    public LookUpConsultantHeaderFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_look_up_consultant_header, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                getActivity().onBackPressed();
                break;
            case R.id.imageview_consultant_header:
                // With no photos the tap does nothing.
                if(photos == null || photos.isEmpty()) {
                    return;
                }
                Intent photoPreviewIntent = new Intent(getActivity(), PhotoPreviewActivity.class);
                photoPreviewIntent.putExtra("datas_bean", photos);
                startActivity(photoPreviewIntent);
                // Replaces the default transition with a fade in and out.
                getActivity().overridePendingTransition(android.support.design.R.anim.abc_fade_in,
                        android.support.design.R.anim.abc_fade_out);
                break;
        }
    }

    @Override
    public void setCallbacks(ConsultantPhotosCallbacks callbacks) {

    }

    public void setConsultant(User consultant) {
        // Null is ignored here, so this path never binds or attaches without a consultant.
        if(consultant != null)
        bindConsultant(consultant);
    }

    @Override
    public void addPhotos(ArrayList<Photo> photos) {
        if(photos != null) {
            this.photos.addAll(photos);
            // The count includes the head image: after a bind with an avatar the list holds 1, and
            // adding 3 photos shows 4; further calls keep adding.
            photoCountText.setText(String.valueOf(this.photos.size()));
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onToast(String message) {

    }

    @Override
    public String getToken() {
        // Both getters read the last bound consultant, so they need a bind first.
        return consultant.token;
    }

    @Override
    public String getUid() {
        return consultant.uid;
    }

    private void initViews() {
        schoolBackground = (ImageView) findView(R.id.imageview_school_background);
        findView(R.id.button_back).setOnClickListener(this);
        schoolName = (TextView) findView(R.id.textview_school);
        headerImage = (ImageView) findView(R.id.imageview_consultant_header);
        headerImage.setOnClickListener(this);
        noteText = (TextView) findView(R.id.textview_consultant_note);
        nameText = (TextView) findView(R.id.textview_consultant_name);
        ageText = (TextView) findView(R.id.textview_consultant_age);
        photoCountText = (TextView) findView(R.id.textview_photo_count);
        studyStatusText = (TextView) findView(R.id.textview_study_status);
    }

    public void bindConsultant(User consultant) {
        if(consultant != null) {
            this.consultant = consultant;
            if(consultant.headimg != null) {
                Glide.with(headerImage.getContext()).load(consultant.headimg.thumb)
                        .placeholder(R.mipmap.default_user_head_pic).centerCrop()
                        .dontAnimate().into(headerImage);
            }
            if (consultant.university != null) {
                schoolName.setText(consultant.university.ename);

                Glide.with(schoolBackground.getContext()).load(consultant.university.bakimg)
                        .placeholder(R.mipmap.default_school_back_pic).centerCrop().dontAnimate().into(schoolBackground);
            }

            noteText.setText(consultant.intro);
            nameText.setText(consultant.uname);
            ageText.setText(getString(R.string.age_unit, consultant.age));
            // Only 1 and 2 set an icon; other values keep whatever drawable was there.
            if (consultant.sex == 1) {
                ageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.white_man_icon, 0);
            } else if (consultant.sex == 2) {
                ageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.white_women_icon, 0);
            }
            // Only 1 and 0 change the text; other values keep the previous status.
            if(consultant.hasjob == 1) {
                studyStatusText.setText(R.string.has_job_text);
            } else if(consultant.hasjob == 0) {
                studyStatusText.setText(R.string.no_job_text);
            }
            // Each call replaces the head image added by the previous bind.
            if(headPhoto != null) {
                this.photos.remove(headPhoto);
                headPhoto = null;
            }
            if(consultant.headimg != null) {
                Photo headImagePhoto = new Photo();
                headImagePhoto.thumb = consultant.headimg.thumb;
                headImagePhoto.original = consultant.headimg.original;
                this.photos.add(headImagePhoto);
                headPhoto = headImagePhoto;
            }
        }
        // The attach comes after the consultant is stored, so getUid and getToken have it by then.
        subscribed = true;
        AmigoApplication.from(getActivity()).getConsultantPhotosPresenter().attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(subscribed) {
            AmigoApplication.from(getActivity()).getConsultantPhotosPresenter().detachView(this);
            subscribed = false;
        }
        // The next bind adds the head image and the next attach delivers the photos again.
        photos.clear();
        headPhoto = null;
    }

    @Override
    public boolean isModal() {
        return false;
    }
}
