/*
 * Runs the profile screens against the TestServer: the profile tab of MainActivity, another user's
 * UserInforActivity with following and unfollowing, ModifyUserInfoActivity's name, intro, city,
 * school and avatar edits, region picking across a recreate, and AlbumActivity adding and deleting
 * photos. Each test starts the server in @Before, makes accounts with newUser or signIn, drives
 * the screens through Robolectric, hands results between activities by hand with receiveResult,
 * and waits with idleUntil until the screen or the server, read back through info, shows the
 * change. The static helpers at the end are shared with ProfileRulesTest.
 */
package com.pritevik.student;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.TestServer;
import com.pritevik.amigodata.api.FriendshipApi;
import com.pritevik.amigodata.api.UserApi;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.galleryamigo.PreviewPhotoActivity;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.pritevik.student.album.AlbumActivity;
import com.pritevik.student.online.R;
import com.pritevik.student.region.SelectRegionActivity;
import com.pritevik.student.ui.main.MainActivity;
import com.pritevik.student.ui.user.ModifyUserInfoActivity;
import com.pritevik.student.ui.user.SchoolListActivity;
import com.pritevik.student.ui.user.UserDynamicListActivity;
import com.pritevik.student.ui.user.UserInforActivity;
import com.pritevik.student.ui.user.UserPostListActivity;
import com.pritevik.student.ui.user.UserProfileFragment;
import com.pritevik.student.ui.user.UserTopicListActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.pritevik.TestServer.idleUntil;
import static com.pritevik.TestServer.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile jobs against the server stand-in: my tab, anyone's profile, editing, avatar, album, photo picking. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** A 2 x 2 red PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4IScHRAwQCgAfJgQRoo8irwAAAABJRU5ErkJggg==");

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void myProfileTabShowsMyNameAndCounts() throws Exception {
        User me = signIn("Ann");
        User fan = newUser("Fan");
        // Fan follows me before the tab opens, so the tab must show 1 follower and 0 followed.
        ok(api(FriendshipApi.class).follow(fan.getToken(), me.getId()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = myTab(main).getView();
        // The counts arrive in the background, so the test waits on the follower label before
        // checking the name and the followed count from the same answer.
        idleUntil(() -> text(view, R.id.followerCountView).equals("粉丝 1"));
        assertEquals("Ann", text(view, R.id.unameView));
        assertEquals("关注 0", text(view, R.id.followCountView));
    }

    @Test
    public void myEntriesOpenBeforeMyInfoHasArrived() throws Exception {
        signIn("Ann");
        Bundle saved = new Bundle();
        // setup() then saveInstanceState captures the state the system would keep when the app is
        // put away.
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(saved);
        // the main screen comes back (as after the app was put away) and is tapped at once: the
        // answer with my info has not been handled yet (the main looper has not run)
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create(saved).start().postCreate(saved).resume().get();
        View view = myTab(main).getView();
        int[] entries = {R.id.topicTitleView, R.id.postTitleView, R.id.photoFourView, R.id.dynamicCountView};
        Class<?>[] screens = {UserTopicListActivity.class, UserPostListActivity.class, AlbumActivity.class, UserDynamicListActivity.class};
        // entries and screens are paired by index; each tap must start the matching screen.
        for (int i = 0; i < entries.length; i++) {
            view.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anyonesProfileShowsTheirInfoAndAlbumRow() throws Exception {
        User bob = newUser("Bob");
        ok(api(UserApi.class).setInfo(bob.getToken(), Collections.singletonMap("intro", "Hello from Leeds")));
        // Bob has two photos, which fill two slots of the album row.
        ok(api(UserApi.class).uploadPhotos(bob.getToken(), "images/a.png,images/b.png"));
        User ann = signIn("Ann");
        // Ann follows Bob, so his profile opens as followed with 1 follower.
        ok(api(FriendshipApi.class).follow(ann.getToken(), bob.getId()));
        UserInforActivity profile = Robolectric.buildActivity(UserInforActivity.class,
                new Intent().putExtra(UserInforActivity.argUserId, bob.getId())).setup().get();
        // The content view becomes visible once the profile is loaded.
        idleUntil(() -> profile.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Bob", text(profile.getWindow().getDecorView(), R.id.unameView));
        assertEquals("Hello from Leeds", text(profile.getWindow().getDecorView(), R.id.descView));
        assertEquals("已关注", text(profile.getWindow().getDecorView(), R.id.followBtn));
        assertEquals("粉丝 1", text(profile.getWindow().getDecorView(), R.id.followerCountView));
        android.widget.LinearLayout four = profile.findViewById(R.id.photoFourView);
        // With two photos, child 1 is shown and child 2 is hidden.
        assertEquals(View.VISIBLE, four.getChildAt(1).getVisibility());
        assertEquals(View.GONE, four.getChildAt(2).getVisibility());

        // unfollowing, once confirmed, lowers the count shown as on the server
        profile.findViewById(R.id.followBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> "关注".equals(text(profile.getWindow().getDecorView(), R.id.followBtn)));
        // The server's count is read back to show the screen matches it, not only a local
        // decrement.
        assertEquals("0", info(bob).get("follower_count").asText());
        assertEquals("粉丝 0", text(profile.getWindow().getDecorView(), R.id.followerCountView));

        // following again (no confirmation) shows the count as on the server again
        profile.findViewById(R.id.followBtn).performClick();
        idleUntil(() -> "已关注".equals(text(profile.getWindow().getDecorView(), R.id.followBtn)));
        assertEquals("1", info(bob).get("follower_count").asText());
        assertEquals("粉丝 1", text(profile.getWindow().getDecorView(), R.id.followerCountView));
    }

    @Test
    public void nameAndIntroEditsAreSavedAndShownAgain() throws Exception {
        User me = signIn("Ann");
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        // editInDialog opens the row's input dialog; the wait on the app's current user shows the
        // save finished and the app updated its copy.
        editInDialog(edit, R.id.unameView, "Annie");
        idleUntil(() -> "Annie".equals(AmigoApplication.Companion.getInstance().getCurrentUser().getUname()));
        // The second edit starts only after the first is applied, so each save is checked on its
        // own.
        editInDialog(edit, R.id.singleView, "Studying in Leeds");
        idleUntil(() -> "Studying in Leeds".equals(AmigoApplication.Companion.getInstance().getCurrentUser().getIntro()));
        assertEquals("Annie", info(me).get("uname").asText());
        assertEquals("Studying in Leeds", info(me).get("intro").asText());
        // A freshly built screen must show the saved values.
        ModifyUserInfoActivity again = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        assertEquals("Annie", text(again.getWindow().getDecorView(), R.id.unameView));
        assertEquals("Studying in Leeds", text(again.getWindow().getDecorView(), R.id.singleView));
    }

    @Test
    public void cityAndSchoolArePickedSavedAndShownAgain() throws Exception {
        User me = signIn("Ann");
        ActivityController<ModifyUserInfoActivity> edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup();
        ((View) edit.get().findViewById(R.id.cityView).getParent()).performClick();
        Intent pick = shadowOf(edit.get()).getNextStartedActivity();
        SelectRegionActivity regions = Robolectric.buildActivity(SelectRegionActivity.class, pick).setup().get();
        // Country, state and city are picked in turn; the last pick finishes the screen with its
        // result.
        for (String name : new String[]{"United States", "California", "Los Angeles"}) clickRow(regions, name);
        assertTrue(regions.isFinishing());
        // Robolectric does not carry the result between these built activities, so it is handed
        // back here.
        shadowOf(edit.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        // The city is stored as the code, not the display name.
        idleUntil(() -> "US_CA_LA".equals(AmigoApplication.Companion.getInstance().getCurrentUser().getCity()));
        assertEquals("US_CA_LA", info(me).get("city").asText());

        ((View) edit.get().findViewById(R.id.schoolView).getParent()).performClick();
        pick = shadowOf(edit.get()).getNextStartedActivity();
        SchoolListActivity schools = Robolectric.buildActivity(SchoolListActivity.class, pick).setup().get();
        RecyclerView list = schools.findViewById(R.id.schoolList);
        // Waits until the list has rows and row 0 is laid out, so it can be read and clicked.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        // The school name is read from row 0, so the checks follow whatever the server lists
        // first.
        String school = text(list.findViewHolderForAdapterPosition(0).itemView, R.id.lj);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(edit.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        idleUntil(() -> AmigoApplication.Companion.getInstance().getCurrentUser().getSchool() != null);
        // The school is saved as an object whose ename is the name the row showed.
        assertEquals(school, info(me).get("school").get("ename").asText());

        View again = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get().getWindow().getDecorView();
        // The stored code is shown formatted as the English region text.
        assertEquals("Los Angeles California United States", text(again, R.id.cityView));
        assertEquals(school, text(again, R.id.schoolView));
    }

    @Test
    public void aRegionPickSurvivesARecreatedScreen() throws Exception {
        signIn("Ann");
        ActivityController<ModifyUserInfoActivity> edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup();
        ((View) edit.get().findViewById(R.id.cityView).getParent()).performClick();
        Intent pick = shadowOf(edit.get()).getNextStartedActivity();
        ActivityController<SelectRegionActivity> regions = Robolectric.buildActivity(SelectRegionActivity.class, pick).setup();
        clickRow(regions.get(), "United States");
        clickRow(regions.get(), "California");
        // rotated while the cities are shown: the pick goes on in the restored list
        regions.recreate();
        clickRow(regions.get(), "Los Angeles");
        assertTrue(regions.get().isFinishing());
        assertEquals("US_CA_LA", shadowOf(regions.get()).getResultIntent()
                .getStringExtra(SelectRegionActivity.Companion.getSelectRegionValueKey()));
    }

    @Test
    public void aPickedImageBecomesTheAvatar() throws Exception {
        User me = signIn("Ann");
        // The photo is in the media store before the picker opens, so it is at grid position 0.
        File photo = cameraPhoto("camera.png", 1000);
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        ActivityController<ModifyUserInfoActivity> edit = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup();
        ((View) edit.get().findViewById(R.id.headLineView).getParent()).performClick();
        Intent pick = shadowOf(edit.get()).getNextStartedActivity();
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photoListView);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.rightButton).performClick();

        // the chosen photo goes to the crop screen, whose copy the picker hands back
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The crop screen is given the chosen photo as its input.
        assertTrue(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath().endsWith(photo.getPath()));
        ArrayList<PhotoInfo> cropped = new ArrayList<>();
        // The crop screen is not run; the test builds the result the picker would hand back and
        // gives it to the edit screen.
        cropped.add(new PhotoInfo(5, photo.getPath(), photo.getPath(), 100, 100));
        shadowOf(edit.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS, cropped));

        // Waits until the server's avatar address points at an uploaded image.
        idleUntil(() -> info(me).get("headimg").get("original").asText().contains("images/"));
        String url = info(me).get("headimg").get("original").asText();
        // the app sends its compressed copy of the chosen photo, or the photo where compressing failed
        File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), photo.getName());
        // If a compressed copy with the photo's name is in the cache dir, that is what was sent;
        // otherwise the photo itself.
        byte[] expected = Files.readAllBytes((sent.exists() ? sent : photo).toPath());
        idleUntil(() -> Arrays.equals(expected, get(url)));
        // The app's current user must end with the same avatar address as the server.
        idleUntil(() -> url.equals(AmigoApplication.Companion.getInstance().getCurrentUser().getHeadimg().getOriginal()));
    }

    @Test
    public void albumPhotosAreAddedAndDeleted() throws Exception {
        User me = signIn("Ann");
        ActivityController<AlbumActivity> album = Robolectric.buildActivity(AlbumActivity.class, new Intent()
                .putExtra(AlbumActivity.ARG_UID, me.getId()).putExtra(AlbumActivity.ARG_SEX, "2")).setup();
        ArrayList<PhotoInfo> picked = new ArrayList<>();
        // Two PNG files in the cache dir, picked as if from the picker.
        picked.add(new PhotoInfo(1, imageFile("one.png").getPath(), "", 0, 0));
        picked.add(new PhotoInfo(2, imageFile("two.png").getPath(), "", 0, 0));
        // The menu item starts the picker; its result is then given straight to the album.
        shadowOf(album.get()).clickMenuItem(R.id.addPhotoItem);
        Intent pick = shadowOf(album.get()).getNextStartedActivity();
        shadowOf(album.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS, picked));
        RecyclerView grid = album.get().findViewById(R.id.recyclerView);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        JsonNode photos = ok(api(UserApi.class).getPhotos(me.getToken(), me.getId())).get("list");
        assertEquals(2, photos.size());
        // The served bytes of the first photo must be the PNG that was picked.
        assertArrayEquals(PNG, get(photos.get(0).get("attach_path").get("original").asText()));

        // remove one photo in the preview
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = shadowOf(album.get()).getNextStartedActivity();
        PreviewPhotoActivity pager = Robolectric.buildActivity(PreviewPhotoActivity.class, preview).setup().get();
        pager.findViewById(R.id.deleteTextView).performClick();
        // The delete is reported back through the preview's result when back is pressed.
        pager.onBackPressed();
        shadowOf(album.get()).receiveResult(preview, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        // The server must now list one photo, matching the grid.
        assertEquals(1, ok(api(UserApi.class).getPhotos(me.getToken(), me.getId())).get("list").size());
    }

    // helpers

    static <T> T api(Class<T> type) {
        // Builds a Retrofit proxy from the app's own client, so requests reach the same server the
        // app uses.
        return AmigoRestApi.INSTANCE.getClient().create(type);
    }

    /** A new account whose sex is 1. */
    static User newUser(String name) {
        User user = TestServer.signUp(name);
        ok(api(UserApi.class).setInfo(user.getToken(), Collections.singletonMap("sex", "1")));
        // The local object is set too, so it agrees with the server.
        user.setSex("1");
        return user;
    }

    /** A new account whose sex is 1, signed in as the app keeps it. */
    static User signIn(String name) {
        User user = newUser(name);
        // The app now acts as signed in as this account.
        AmigoApplication.Companion.getInstance().setCurrentUser(user);
        return user;
    }

    /** The profile tab of the main screen. */
    static Fragment myTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserProfileFragment) return f;
        }
        // null when no profile tab fragment is attached.
        return null;
    }

    static JsonNode info(User user) {
        // Reads the server's current copy of the user; checkResponse throws on a refusal, so
        // callers see only accepted data.
        return AmigoRestApi.INSTANCE.checkResponse(api(UserApi.class).getUserInfo(user.getId(), user.getToken(), false)
                .toBlocking().single().getData()).get("user");
    }

    static String text(View root, int id) {
        // The id must name a TextView or a subclass such as a Button.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static byte[] get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    static File imageFile(String name) throws Exception {
        // Written into the app's cache dir; an existing file of that name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), PNG);
        return file;
    }

    /** A photo that the camera app saved: a row in the device MediaStore and its file. */
    static File cameraPhoto(String name, long taken) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        values.put(MediaStore.Images.Media.BUCKET_ID, "7");
        // DATE_TAKEN decides the picker's order, newest first.
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // the folder of the photo, as a device names it
        values.clear();
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        resolver.update(uri, values, null, null);
        // The DATA column gives the path the media store assigned; the PNG is written there so the
        // row has a real file.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), PNG);
            return file;
        }
    }

    static void editInDialog(Activity activity, int rowView, String text) {
        ((View) activity.findViewById(rowView).getParent()).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    static void clickRow(SelectRegionActivity regions, String name) throws Exception {
        View[] row = new View[1];
        // Polls until the top region fragment's list shows a row with this name; only rows laid
        // out as children are searched.
        idleUntil(() -> {
            Fragment top = regions.getSupportFragmentManager().findFragmentById(R.id.id);
            RecyclerView list = top == null || top.getView() == null ? null
                    : top.getView().findViewById(com.pritevik.student.region.RecyclerRegionComponent.RECYCLER_VIEW_ID);
            if (list == null) return false;
            for (int i = 0; i < list.getChildCount(); i++) {
                // There is no break, so if several rows match, the last one wins.
                if (name.equals(text(list.getChildAt(i), R.id.gt))) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        // Clicked outside the polling lambda, once the row is found.
        row[0].performClick();
    }
}
