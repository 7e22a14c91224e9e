package com.pritevik.student;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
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
        TestServer.start();
        User me = signIn("Ann");
        ok(api(UserApi.class).setInfo(me.getToken(), Collections.singletonMap("intro", "kept")));
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        ((android.view.View) edit.findViewById(R.id.sexView).getParent()).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(2);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> "2".equals(info(me).get("sex").asText()));
        JsonNode saved = info(me);
        assertEquals("kept", saved.get("intro").asText());
        assertEquals("Ann", saved.get("uname").asText());
        assertEquals("", saved.get("city").asText());
    }

    @Test
    public void regionCodesAreLookedUpInBothLanguages() {
        RegionCodes codes = RegionCodes.Companion.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Los Angeles California United States", codes.formatEnglishRegion("US_CA_LA"));
        assertEquals("美国 加利福尼亚州 洛杉矶", codes.formatChineseRegion("US_CA_LA"));
        assertEquals("United Kingdom", codes.findEnglishName("gb"));
        // only the direct children of a code
        assertEquals(Arrays.asList("US_NY|New York", "US_CA|California"), codes.findEnglishCodes("US"));
        assertTrue(codes.findEnglishCodes("US_CA_LA").isEmpty());
        assertEquals("", codes.formatEnglishRegion(""));
    }

    @Test
    public void thePickerStopsAtItsSelectionLimit() throws Exception {
        File newest = cameraPhoto("a.png", 3000);
        cameraPhoto("b.png", 2000);
        cameraPhoto("c.png", 1000);
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent().putExtra(SelectPhotoActivity.EXTRA_MAX_SELECT_COUNT, 2)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photoListView);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        for (int i = 0; i < 3; i++) grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        Button done = picker.findViewById(R.id.rightButton);
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();
        ArrayList<PhotoInfo> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS);
        assertEquals(2, result.size());
        assertEquals(newest.getPath(), result.get(0).getPath());
    }

    @Test
    public void aRefusedCameraPermissionTakesNoPhoto() throws Exception {
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        picker.findViewById(R.id.cameraBtn).performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShadowActivity.class.getName(), ask.getComponent().getClassName());
        ShadowActivity shadow = Robolectric.buildActivity(ShadowActivity.class, ask).setup().get();
        shadow.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idleUntil(() -> "请到设置中授于相机权限".equals(ShadowToast.getTextOfLatestToast()));
    }
}
