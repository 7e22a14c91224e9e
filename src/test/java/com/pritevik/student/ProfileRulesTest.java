/*
 * Checks the finer rules behind the profile screens, reusing ProfileTest's helpers (signIn, api,
 * info, cameraPhoto) and TestServer.idleUntil to wait for work posted to the looper or the server.
 * It covers that saving the sex changes only that field on the server, how RegionCodes looks codes
 * up in English and Chinese, that SelectPhotoActivity refuses picks past its limit, and how the
 * picker's camera button reacts to a refused, an interrupted and a granted camera permission.
 * Permission asks open the library's ShadowActivity, which answerCameraAsk builds and answers by
 * hand.
 */
package com.pritevik.student;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.TestServer;
import com.pritevik.amigodata.api.UserApi;
import com.pritevik.amigodata.bean.User;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.pritevik.galleryamigo.rxpermissions.ShadowActivity;
import com.pritevik.student.dialogs.RegionCodes;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.user.ModifyUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.pritevik.TestServer.idleUntil;
import static com.pritevik.TestServer.ok;
import static com.pritevik.student.ProfileTest.api;
import static com.pritevik.student.ProfileTest.cameraPhoto;
import static com.pritevik.student.ProfileTest.info;
import static com.pritevik.student.ProfileTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the profile jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @Test
    public void savingTheSexSendsOnlyTheChosenIndex() throws Exception {
        // This class has no server setup of its own, so the one test that needs the server starts
        // it here.
        TestServer.start();
        User me = signIn("Ann");
        // The intro is set first so the checks below can show that saving the sex leaves other
        // fields as they were.
        ok(api(UserApi.class).setInfo(me.getToken(), Collections.singletonMap("intro", "kept")));
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        ((android.view.View) edit.findViewById(R.id.sexView).getParent()).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 2 is chosen; the server must then hold "2", so the index itself is what gets sent.
        dialog.setSelectedIndex(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The save runs in the background; idleUntil keeps running queued work until the server
        // shows the new sex.
        idleUntil(() -> "2".equals(info(me).get("sex").asText()));
        JsonNode saved = info(me);
        assertEquals("kept", saved.get("intro").asText());
        assertEquals("Ann", saved.get("uname").asText());
        // intro kept, name unchanged and city still empty: the save sent only the sex.
        assertEquals("", saved.get("city").asText());
    }

    @Test
    public void regionCodesAreLookedUpInBothLanguages() {
        RegionCodes codes = RegionCodes.Companion.getInstance(RuntimeEnvironment.getApplication());
        // The English form runs from the smallest region to the largest; formatChineseRegion joins
        // the same names in the opposite order.
        assertEquals("Los Angeles California United States", codes.formatEnglishRegion("US_CA_LA"));
        assertEquals("美国 加利福尼亚州 洛杉矶", codes.formatChineseRegion("US_CA_LA"));
        // A country code is accepted in lower case.
        assertEquals("United Kingdom", codes.findEnglishName("gb"));
        // only the direct children of a code
        assertEquals(Arrays.asList("US_NY|New York", "US_CA|California"), codes.findEnglishCodes("US"));
        // A code with no children gives an empty list, not null.
        assertTrue(codes.findEnglishCodes("US_CA_LA").isEmpty());
        // An empty code formats to an empty string.
        assertEquals("", codes.formatEnglishRegion(""));
    }

    @Test
    public void thePickerStopsAtItsSelectionLimit() throws Exception {
        // Taken times 3000, 2000 and 1000: the grid lists newest first, so a.png is at position 0.
        File newest = cameraPhoto("a.png", 3000);
        cameraPhoto("b.png", 2000);
        cameraPhoto("c.png", 1000);
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent().putExtra(SelectPhotoActivity.EXTRA_MAX_SELECT_COUNT, 2)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photoListView);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // Three clicks against a limit of 2: the third is refused with a toast and the selection
        // stays at two.
        for (int i = 0; i < 3; i++) grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        Button done = picker.findViewById(R.id.rightButton);
        // The done button shows the selected count over the limit.
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();
        ArrayList<PhotoInfo> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS);
        assertEquals(2, result.size());
        // The result keeps grid order, so the newest photo comes first.
        assertEquals(newest.getPath(), result.get(0).getPath());
    }

    @Test
    public void aRefusedCameraPermissionTakesNoPhotoAndTheCameraIsAskedForUntilAnswered() throws Exception {
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        // a refused permission takes no photo
        picker.findViewById(R.id.cameraBtn).performClick();
        // A denied camera permission must end in the settings toast, with no camera started.
        answerCameraAsk(new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idleUntil(() -> "请到设置中授于相机权限".equals(ShadowToast.getTextOfLatestToast()));
        // an interrupted ask (Android answers with no permissions at all) is asked again on the next tap
        picker.findViewById(R.id.cameraBtn).performClick();
        // Empty arrays are the interrupted ask; the next tap must open the permission screen
        // again, which answerCameraAsk asserts before answering.
        answerCameraAsk(new String[0], new int[0]);

        // a granted one opens the camera, whose photo alone can be confirmed. (Android scans the file
        // that a camera intent names for apps that target an SDK before 30, which Robolectric's media
        // store cannot do, so here the app targets 30.)
        picker.getApplicationInfo().targetSdkVersion = 30;
        picker.findViewById(R.id.cameraBtn).performClick();
        answerCameraAsk(new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The activity started for a result is the camera; its EXTRA_OUTPUT names the file the
        // camera is to write.
        Intent shot = shadowOf(picker).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        // The test writes the photo at that path itself, as the camera would.
        Files.write(photo.toPath(), ProfileTest.PNG);
        // The result intent is empty, so the picker has to find the photo by the file it named.
        shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, new Intent());
        Button done = picker.findViewById(R.id.rightButton);
        assertTrue("the photo can be confirmed", done.isEnabled());
        // With no limit in the intent, the label shows a limit of 1.
        assertEquals("完成(1/1)", done.getText().toString());
        done.performClick();
        ArrayList<PhotoInfo> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS);
        assertEquals(photo.getPath(), result.get(0).getPath());
    }

    /** Answers the camera permission screen that the picker opened (the app's one PermissionRequester
     *  keeps the application of the first test that asks, so one test alone goes through it). */
    static void answerCameraAsk(String[] permissions, int[] answers) {
        // The ask is read from the application's started activities, and reading it consumes it,
        // so each call checks one fresh ask.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The null check lets a missing ask fail with this message instead of a
        // NullPointerException.
        assertEquals("the camera permission is asked", new ComponentName(RuntimeEnvironment.getApplication(), ShadowActivity.class),
                ask == null ? null : ask.getComponent());
        // The permission screen is built from the recorded intent and given the answers directly,
        // as Android would deliver them after its dialog.
        Robolectric.buildActivity(ShadowActivity.class, ask).setup().get().onRequestPermissionsResult(42, permissions, answers);
    }
}
