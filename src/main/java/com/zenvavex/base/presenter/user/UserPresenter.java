/*
 * Each operation sends one request through ApiCalls.send and, on its answer, calls every attached
 * view of the one matching interface, so a view of another kind never hears a result not meant for
 * it. Saving the profile and uploading the head picture also update the signed-in User that
 * UserSession stores, so other screens see the new values without a reload. Study steps load by
 * themselves when a StudyStepListView attaches, with the session's token. Comment pages are the
 * one exception: they are posted on the EventBus under COMMENTS_ACTION, and only their failures
 * reach the attached ConsultantCommentView.
 */
package com.zenvavex.base.presenter.user;

import android.content.Context;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.amigodata.bus.EventBus;
import com.pritevik.student.account.UserSession;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ConsultantApi;
import com.zenvavex.base.api.StudentApi;
import com.zenvavex.base.bean.Comment;
import com.zenvavex.base.bean.CommentsInfor;
import com.zenvavex.base.bean.HeadPic;
import com.zenvavex.base.bean.StudyStep;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;

import static com.zenvavex.base.api.ApiCalls.message;
import static com.zenvavex.base.api.ApiCalls.send;

import java.io.File;
import java.util.List;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * The signed-in student's own things (AmigoApplication.getUserPresenter()): the profile and its
 * head picture, the password, the study steps, the followed consultants and a consultant's
 * comments. Results go to the attached views of the asking kind.
 */
public class UserPresenter extends BasePresenter {
    /** The bus key a page of comments (CommentsInfor) is posted under. */
    public static final String COMMENTS_ACTION = "com.example.base.comments_action";

    private final Context context;
    /**
     * Both API proxies are made once with the presenter and shared by all its requests.
     */
    private final StudentApi studentApi = ApiClient.getRestAdapter().create(StudentApi.class);
    private final ConsultantApi consultantApi = ApiClient.getRestAdapter().create(ConsultantApi.class);

    public UserPresenter(Context context) {
        // The view kinds this presenter accepts; each method reports to just one of them.
        super(UpdateInfoView.class, UploadHeadPicView.class, ModifyPasswordView.class, StudyStepListView.class,
                CollectConsultantListView.class, ConsultantCommentView.class);
        // The application context is kept rather than the caller's, so a screen passed in is not
        // held by the presenter.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onViewAttached(MvpView<?> view) {
        // Every attaching study step list starts a fresh load, with the token read from the
        // session at that moment; other view kinds start nothing.
        if (view instanceof StudyStepListView) loadStudySteps(UserSession.getToken(context));
    }

    /** Saves the profile; the signed-in user keeps the saved values. */
    public void updateUserInfo(String token, String uname, int age, int sex, String city, String stage, String intro, String school) {
        // The views hear onRequestStart before the request goes out, so they can show progress
        // while it runs.
        for (UpdateInfoView view : views(UpdateInfoView.class)) view.onRequestStart();
        send(studentApi.setInfo(token, uname, age, sex, city, stage, intro, school), json -> {
            User user = UserSession.getUser(context);
            // With no stored user nothing is saved locally, yet the views below still hear
            // success.
            if (user != null) {
                user.uname = uname;
                user.age = age;
                user.sex = sex;
                user.city = city;
                user.intro = intro;
                user.school = school;
                UserSession.saveUser(context, user);
            }
            // The views get the text ApiCalls.message takes from the response.
            for (UpdateInfoView view : views(UpdateInfoView.class)) view.onRequestSuccess(message(json));
        }, message -> {
            for (UpdateInfoView view : views(UpdateInfoView.class)) view.onRequestFailed(message);
        });
    }

    /** Uploads the picture at path as the head picture; the signed-in user keeps it. */
    public void uploadHeadPic(String token, String path) {
        // The token goes as a text part and the file as a part labelled image/jpeg, whatever the
        // file's real format.
        send(studentApi.uploadHead(new TypedString(token), new TypedFile("image/jpeg", new File(path))), json -> {
            HeadPic headPic = ResponseParser.toBean(ResponseParser.data(json), HeadPic.class);
            User user = UserSession.getUser(context);
            if (user != null) {
                user.headimg = headPic;
                UserSession.saveUser(context, user);
            }
            // The views get the picture even when no user was stored to keep it.
            for (UploadHeadPicView view : views(UploadHeadPicView.class)) view.onHeadPicUploaded(headPic);
        }, message -> {
            for (UploadHeadPicView view : views(UploadHeadPicView.class)) view.onRequestFailed(message);
        });
    }

    public void modifyPassword(String token, String oldPassword, String newPassword) {
        send(studentApi.modifyPassword(token, oldPassword, newPassword), json -> {
            for (ModifyPasswordView view : views(ModifyPasswordView.class)) view.onRequestSuccess(message(json));
        }, message -> {
            for (ModifyPasswordView view : views(ModifyPasswordView.class)) view.onRequestFailed(message);
        });
    }

    private void loadStudySteps(String token) {
        send(studentApi.getStudySteps(token), json -> {
            // The same list instance goes to every attached view, so a view that changes it
            // changes it for the others.
            List<StudyStep> steps = ResponseParser.toList(ResponseParser.data(json), StudyStep.class);
            for (StudyStepListView view : views(StudyStepListView.class)) view.showStepList(steps);
        }, message -> {
            for (StudyStepListView view : views(StudyStepListView.class)) view.onError(message);
        });
    }

    public void loadCollectedConsultants(String token) {
        send(consultantApi.getCollected(token), json -> {
            // There is no page parameter: the whole collection comes in one request and is always
            // reported as page 1.
            Pair<Integer, List<User>> page = new Pair<>(1, ResponseParser.toList(ResponseParser.data(json), User.class));
            for (CollectConsultantListView view : views(CollectConsultantListView.class)) view.showConsultants(page);
        }, message -> {
            for (CollectConsultantListView view : views(CollectConsultantListView.class)) view.onError(message);
        });
    }

    /** A page of the consultant's comments after cursor (0: the first), posted under COMMENTS_ACTION. */
    public void loadComments(String consultantId, String token, long cursor) {
        send(consultantApi.getComments(consultantId, token, cursor), json -> {
            JsonNode data = ResponseParser.data(json);
            CommentsInfor comments = new CommentsInfor();
            // A missing score field reads as 0, since path gives a missing node whose floatValue
            // is 0.
            comments.score1 = data.path("score1").floatValue();
            comments.score2 = data.path("score2").floatValue();
            comments.score3 = data.path("score3").floatValue();
            comments.comments = ResponseParser.toList(data.path("comments"), Comment.class);
            // Success reaches bus subscribers, not the attached views, so a screen must listen on
            // the EventBus under COMMENTS_ACTION to get the page.
            EventBus.getInstance().post(COMMENTS_ACTION, comments);
        }, message -> {
            // Only failures go to the attached comment views.
            for (ConsultantCommentView view : views(ConsultantCommentView.class)) view.onError(message);
        });
    }
}
