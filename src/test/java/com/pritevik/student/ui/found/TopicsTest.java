/*
 * Covers topics, posts, comments, reports and sharing. Each test creates its data through NoteApi
 * as a signed-in user, then drives the screens under Robolectric. It checks both the UI and what
 * the server holds afterwards. logIn runs before every test and sets notes, me and token, which
 * the instance helpers that call the server rely on. Photos are small PNG temp files handed to
 * each screen through the result pick delivers for its photo picker; assertServes then compares
 * them byte for byte with what the uploaded URL serves. Sharing is checked through the requests
 * recorded in WXAPIFactory.sentRequests.
 */
package com.pritevik.student.ui.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pritevik.TestServer;
import com.pritevik.stubserver.StubServer;
import com.pritevik.amigodata.api.NoteApi;
import com.pritevik.amigodata.bean.Post;
import com.pritevik.amigodata.bean.Topic;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.ReportActivity;
import com.pritevik.student.ui.adapter.CommentAdapter;
import com.pritevik.student.ui.adapter.FriendAdapter;
import com.pritevik.student.ui.adapter.PostAdapter;
import com.pritevik.student.ui.adapter.TopicAdapter;
import com.pritevik.student.ui.layout.detail.ContentLayout;
import com.pritevik.student.ui.main.MainActivity;
import com.pritevik.student.ui.user.JoinUserListActivity;
import com.pritevik.student.ui.user.UserPostListActivity;
import com.pritevik.student.ui.user.UserTopicListActivity;
import com.pritevik.student.views.FlowLayout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.pritevik.TestServer.idleUntil;
import static com.pritevik.TestServer.ok;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topics, posts and comments against the server stand-in, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
    /**
     * NoteApi on the app's client, the signed-in user and that user's token; all are set afresh
     * before each test.
     */
    private NoteApi notes;
    private String token;
    private User me;

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        notes = AmigoRestApi.INSTANCE.getClient().create(NoteApi.class);
        // Every topic and post in the tests is created by this user, so me's id is the expected
        // author.
        me = TestServer.signIn("Tom");
        token = me.getToken();
    }

    @Test
    public void createdTopicWithCoverIsListedAmongTheUsersTopics() throws Exception {
        File png = png();
        // The topic is created through the screen, then read back from the server.
        Topic topic = topic(addTopic("Flats near campus", png));
        // Type "3" comes from submitTopic clicking the third category tag.
        assertEquals("3", topic.getType_id());
        assertServes(topic.getBanner().getOriginal(), png);

        // The list of me's own topics; it must hold exactly the one just created.
        Intent intent = new Intent().putExtra(UserTopicListActivity.ARG_UID, me.getId()).putExtra(UserTopicListActivity.ARG_SEX, "1");
        UserTopicListActivity list = Robolectric.buildActivity(UserTopicListActivity.class, intent).setup().get();
        // The wait also needs the list view to exist, not only its item count.
        idleUntil(() -> list.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        TopicAdapter adapter = (TopicAdapter) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals("Flats near campus", adapter.getTopic(0).getTitle());
    }

    @Test
    public void topicWithoutCoverHasNoneAndIsSharedWithTheAppsThumbnail() throws Exception {
        String id = addTopic("Quiet cafes", null);
        // Without a cover, the server stores an empty original URL.
        assertEquals("", topic(id).getBanner().getOriginal());
        TopicDetailActivity detail = openTopic(id);
        // Earlier tests' requests are cleared, so only this share is counted.
        com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.clear();
        detail.findViewById(R.id.shareButton).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the share dialog is chosen by calling onItemSelected directly, with a
        // throwaway view.
        choice.onItemSelected(choice, new View(detail), 0, "微信好友", false);
        idleUntil(() -> com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.size() == 1);
        // Even with no cover, the request carries a non-empty thumbnail.
        assertTrue(((com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req) com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.get(0)).message.thumbData.length > 0);
    }

    @Test
    public void editedTopicKeepsTheNewDescriptionAndCover() throws Exception {
        Topic topic = topic(newTopic());
        // The screen receives the whole Topic in its intent and edits it in place.
        ModifyTopicActivity modify = Robolectric.buildActivity(ModifyTopicActivity.class,
                new Intent().putExtra(ModifyTopicActivity.ARG_TOPIC, topic)).setup().get();
        ((TextView) modify.findViewById(ContentLayout.diaryDetailLabelId)).setText("Rooms from May");
        File png = png();
        // This button starts the photo picker, which pick answers with the new cover.
        modify.findViewById(ContentLayout.teacherAvatarImageButtonId).performClick();
        pick(modify, png);
        // Menu item mi submits; the screen finishes once the server accepts, and the stored topic
        // then has the new text and cover.
        shadowOf(modify).clickMenuItem(R.id.mi);
        idleUntil(modify::isFinishing);
        Topic changed = topic(topic.getId());
        assertEquals("Rooms from May", changed.getDesc());
        assertServes(changed.getBanner().getOriginal(), png);
    }

    @Test
    public void publishedPostWithAPhotoShowsInItsTopic() throws Exception {
        String topicId = newTopic();
        // Detail is opened before the post exists; its adapter is expected to hold the post once
        // AddPostActivity finishes, without reopening.
        TopicDetailActivity detail = openTopic(topicId);
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class,
                new Intent().putExtra(AddPostActivity.ARG_NOTE_ID, topicId)).setup().get();
        ((TextView) add.findViewById(R.id.contentEdit)).setText("Two rooms left");
        File png = png();
        RecyclerView grid = add.findViewById(R.id.photoGridLayout);
        // The grid starts with one cell; clicking it starts the picker.
        idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        pick(add, png);
        // Menu item mr publishes; waiting for finish means the upload and the post both went
        // through.
        shadowOf(add).clickMenuItem(R.id.mr);
        idleUntil(add::isFinishing);

        PostAdapter posts = (PostAdapter) ((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter();
        assertEquals(1, posts.getItemCount());
        Post post = posts.getPost(0);
        assertEquals("Two rooms left", post.getContent().getText());
        // The first image of the post must serve the same bytes as the picked file.
        assertServes(post.getContent().getImage().get(0), png);
    }

    @Test
    public void likeTogglesOnTheServerAndInTheRow() throws Exception {
        String topicId = newTopic();
        // The post exists before the topic opens, so it is in the first page.
        newPost(topicId, "Anyone near the station?");
        TopicDetailActivity detail = openTopic(topicId);
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // View jk shows the like count; each click toggles it, and the server's parisecount must
        // follow.
        TextView like = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jk);
        like.performClick();
        idleUntil(() -> "1".equals(like.getText().toString()));
        assertEquals("1", posts(topicId).get(0).getParisecount());
        like.performClick();
        idleUntil(() -> "0".equals(like.getText().toString()));
        assertEquals("0", posts(topicId).get(0).getParisecount());
    }

    @Test
    public void topicsAreBrowsedByType() throws Exception {
        String housing = newTopic();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FoundFragment found = null;
        // The last FoundFragment among main's fragments is used; the test expects one to be there.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FoundFragment) found = (FoundFragment) f;
        ViewPager pager = found.getView().findViewById(R.id.viewPager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
        // Selecting page 3 gives the pager's list fragments views, which the wait below needs.
        pager.setCurrentItem(3);
        // A final copy of found for use in the lambda.
        FoundFragment tab = found;
        // Both the untyped list and the list with type "3" must have items before checking.
        idleUntil(() -> topicList(tab, null).getItemCount() > 0 && topicList(tab, "3").getItemCount() > 0);
        assertEquals(housing, topicList(tab, null).getTopic(0).getId());
        TopicAdapter byType = topicList(tab, "3");
        assertEquals(housing, byType.getTopic(0).getId());
        // Every topic in the typed list, not only the first, must be of type "3".
        for (int i = 0; i < byType.getItemCount(); i++) assertEquals("3", byType.getTopic(i).getType_id());
    }

    @Test
    public void specialListShowsTheTopicsOfItsSubject() throws Exception {
        String topicId = newTopic();
        // A subject is added to the server settings, with id "s" plus the topic id and that topic
        // as its only note; the screen is opened on that id.
        ObjectNode subject = StubServer.settings().withArray("subjects").addObject().put("id", "s" + topicId);
        subject.putArray("note_ids").add(topicId);
        SpecialTopicListActivity special = Robolectric.buildActivity(SpecialTopicListActivity.class, new Intent()
                .putExtra(SpecialTopicListActivity.Companion.getTITLE(), "Moving in")
                .putExtra(SpecialTopicListActivity.Companion.getTOPIC_TYPE(), "s" + topicId)).setup().get();
        // The title extra appears in the toolbar.
        assertEquals("Moving in", ((TextView) special.findViewById(R.id.toolbarTitleView)).getText().toString());
        RecyclerView list = special.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(topicId, ((TopicAdapter) list.getAdapter()).getTopic(0).getId());
    }

    @Test
    public void postersAreTheTopicsJoinedUsers() throws Exception {
        String topicId = newTopic();
        newPost(topicId, "Count me in");
        // The people joined to a topic are its posters, so one post by me gives a list of exactly
        // me.
        JoinUserListActivity join = Robolectric.buildActivity(JoinUserListActivity.class,
                new Intent().putExtra(JoinUserListActivity.Companion.getTopicIdKey(), topicId)).setup().get();
        RecyclerView list = join.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(me.getId(), ((FriendAdapter) list.getAdapter()).getFriendAt(0).getId());
    }

    @Test
    public void ownPostIsListedAndDeleted() throws Exception {
        // A post in a new topic, then me's own post list.
        String postId = newPost(newTopic(), "Lost keys");
        UserPostListActivity mine = Robolectric.buildActivity(UserPostListActivity.class, new Intent()
                .putExtra(UserPostListActivity.uidArgName, me.getId()).putExtra(UserPostListActivity.sexArgName, "1")).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(postId, ((PostAdapter) list.getAdapter()).getPost(0).getId());
        // View dr of the row starts a delete, which confirm approves.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dr).performClick();
        confirm();
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        // getPost is read raw, without ok, because after deletion the server answers with errCode
        // "404".
        assertEquals("404", notes.getPost(token, postId).toBlocking().single().get("errCode").asText());
    }

    @Test
    public void collectedTopicIsInTheUsersCollection() throws Exception {
        String topicId = newTopic();
        TopicDetailActivity detail = openTopic(topicId);
        // The collect button works asynchronously, so the server's first page of collected notes
        // is refetched until it holds one.
        detail.findViewById(R.id.collectButton).performClick();
        idleUntil(() -> ok(notes.getCollectedNotes(token, "", "1")).get("list").size() == 1);
        assertEquals(topicId, ok(notes.getCollectedNotes(token, "", "1")).get("list").get(0).get("id").asText());
    }

    @Test
    public void postsPageByTheCursorOfTheLastPage() throws Exception {
        String topicId = newTopic();
        // The loop runs pageSize + 1 times, creating "post 0" up to "post pageSize", one more than
        // a page.
        for (int i = 0; i <= Constants.DefaultValues.pageSize; i++) newPost(topicId, "post " + i);
        TopicDetailActivity detail = openTopic(topicId);
        PostAdapter posts = (PostAdapter) ((RecyclerView) detail.findViewById(R.id.recyclerview)).getAdapter();
        // openTopic has waited for the refresh layout, so the first page is loaded; the newest
        // post leads it.
        assertEquals(Constants.DefaultValues.pageSize, posts.getItemCount());
        assertEquals("post " + Constants.DefaultValues.pageSize, posts.getPost(0).getContent().getText());
        // Loading more brings the single oldest post, appended at index pageSize.
        detail.onLoadMore();
        idleUntil(() -> posts.getItemCount() == Constants.DefaultValues.pageSize + 1);
        assertEquals("post 0", posts.getPost(Constants.DefaultValues.pageSize).getContent().getText());
    }

    @Test
    public void commentIsSentAndDeleted() throws Exception {
        String postId = newPost(newTopic(), "Is the gym open?");
        TopicCommentListActivity comments = openPost(postId);
        ((TextView) comments.findViewById(R.id.chatEdit)).setText("Until ten");
        // Sending the typed text adds one comment, and the post's commentcount on the server
        // becomes 1.
        comments.findViewById(R.id.sendBtn).performClick();
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        idleUntil(() -> adapter.getItemCount() == 1);
        assertEquals(1, ok(notes.getPost(token, postId)).get("post").get("commentcount").asInt());

        // With one comment, its row is at position 1, so one other row precedes the comments in
        // this list.
        idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Clicking a comment row asks to delete it; after confirm both the adapter and
        // commentcount drop to 0.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        confirm();
        idleUntil(() -> adapter.getItemCount() == 0);
        assertEquals(0, ok(notes.getPost(token, postId)).get("post").get("commentcount").asInt());
    }

    @Test
    public void firstCommentOfAPostOpenedFromTheFeedIsDeleted() throws Exception {
        String postId = newPost(newTopic(), "Is the gym open?");
        // ARG_SHOW_MENU true opens the post as from the feed; here two rows precede the comments.
        TopicCommentListActivity comments = Robolectric.buildActivity(TopicCommentListActivity.class, new Intent()
                .putExtra(TopicCommentListActivity.ARG_POST_ID, postId)
                .putExtra(TopicCommentListActivity.ARG_SHOW_MENU, true)).setup().get();
        idleUntil(() -> comments.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        ((TextView) comments.findViewById(R.id.chatEdit)).setText("Until ten");
        comments.findViewById(R.id.sendBtn).performClick();
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        idleUntil(() -> adapter.getItemCount() == 1 && list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();   // after the topic title and the post
        // Clicking the comment must not start another screen; a confirmation dialog is expected
        // instead.
        assertNull(shadowOf(comments).getNextStartedActivity());
        confirm();
        idleUntil(() -> adapter.getItemCount() == 0);
    }

    @Test
    public void reportBeforeThePostHasLoadedOpensTheReport() throws Exception {
        String postId = newPost(newTopic(), "Selling my bike");
        // resumed, with the post's answer not yet taken from the main looper
        TopicCommentListActivity comments = Robolectric.buildActivity(TopicCommentListActivity.class,
                new Intent().putExtra(TopicCommentListActivity.ARG_POST_ID, postId)).create().start().resume().get();
        // The screen is only resumed and the main looper not yet idled, so the post's content is
        // still hidden.
        assertNotEquals(View.VISIBLE, comments.findViewById(R.id.contentView).getVisibility());
        // Menu item ml must start ReportActivity with the post id even though the post has not
        // loaded.
        shadowOf(comments).clickMenuItem(R.id.ml);
        Intent report = shadowOf(comments).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(postId, report.getStringExtra(ReportActivity.EXTRA_UID));
    }

    @Test
    public void draftIsKeptOnLeavingAndClearedOnceSent() throws Exception {
        String postId = newPost(newTopic(), "Best noodles?");
        TopicCommentListActivity first = openPost(postId);
        ((TextView) first.findViewById(R.id.chatEdit)).setText("The one on King St");
        // Leaving with text typed keeps a draft under a key formatted with the post id, in the
        // preferences draftPrefName.
        first.onBackPressed();
        String key = String.format(Constants.PrefKeys.draftKeyFormat, postId);
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.PrefKeys.draftPrefName, Context.MODE_PRIVATE);
        idleUntil(() -> prefs.contains(key));

        TopicCommentListActivity second = openPost(postId);
        TextView edit = second.findViewById(R.id.chatEdit);
        // Reopening the same post restores the draft into the edit box.
        assertEquals("The one on King St", edit.getText().toString());
        second.findViewById(R.id.sendBtn).performClick();
        // A send clears the box, and leaving afterwards removes the stored draft.
        idleUntil(() -> edit.getText().length() == 0);
        second.onBackPressed();
        idleUntil(() -> !prefs.contains(key));
    }

    @Test
    public void reportIsReceivedAndARefusalIsShown() throws Exception {
        String postId = newPost(newTopic(), "Selling my bike");
        // A report on an existing post finishes the screen and shows the receipt toast.
        ReportActivity report = report(postId);
        idleUntil(report::isFinishing);
        assertEquals("thank you, the report was received", ShadowToast.getTextOfLatestToast());

        // For an id the server cannot find, the screen stays open, the toast carries the server's
        // refusal, and no dialog is left showing.
        ReportActivity refused = report("999999");
        idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("not found"));
        assertFalse(refused.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharedPostReachesWeChatWithItsPage() throws Exception {
        String postId = newPost(newTopic(), "Free desk");
        TopicCommentListActivity comments = openPost(postId);
        com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.clear();
        // Menu item mm opens the share choice, and its first item sends to a chat session.
        shadowOf(comments).clickMenuItem(R.id.mm);
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        choice.onItemSelected(choice, new View(comments), 0, "微信好友", false);
        idleUntil(() -> com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.size() == 1);
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req =
                (com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req) com.tencent.mm.sdk.openapi.WXAPIFactory.sentRequests.get(0);
        assertEquals(com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req.WXSceneSession, req.scene);
        // The shared page URL is postUrlTemplate formatted with the post id.
        assertEquals(String.format(Constants.ApiUrls.postUrlTemplate, postId),
                ((com.tencent.mm.sdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void photoThatFailsToUploadSendsNeitherThePostNorTheTopic() throws Exception {
        String topicId = newTopic();
        // The file is picked while it exists and deleted before submitting, so its upload must
        // fail.
        File gone = png();
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class,
                new Intent().putExtra(AddPostActivity.ARG_NOTE_ID, topicId)).setup().get();
        ((TextView) add.findViewById(R.id.contentEdit)).setText("Two rooms left");
        RecyclerView grid = add.findViewById(R.id.photoGridLayout);
        idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        pick(add, gone);
        assertTrue(gone.delete());
        shadowOf(add).clickMenuItem(R.id.mr);
        // The failure toast is expected, the screen stays open, and the server holds no post.
        idleUntil(() -> ShadowToast.showedToast("图片上传失败"));
        assertFalse(add.isFinishing());
        assertTrue(posts(topicId).isEmpty());

        // The toast record is cleared, so the next wait sees only the topic form's toast.
        ShadowToast.reset();
        // The topic form, given the same missing cover, must also fail without finishing.
        AddTopicActivity topicForm = submitTopic("Lost cover", gone);
        idleUntil(() -> ShadowToast.showedToast("图片上传失败"));
        assertFalse(topicForm.isFinishing());
    }

    // ---- helpers ----

    private static TopicAdapter topicList(FoundFragment found, String typeId) {
        // Finds the child list fragment whose ARG_TYPE_ID equals typeId, with null matching an
        // untyped list, among those that have a view.
        for (Fragment f : found.getChildFragmentManager().getFragments()) {
            String type = f.getArguments() == null ? null : f.getArguments().getString(TopicListFragment.ARG_TYPE_ID);
            if (f.getView() != null && java.util.Objects.equals(type, typeId)) {
                return (TopicAdapter) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter();
            }
        }
        // With no match an empty adapter is returned, so the waits read a count of 0 instead of
        // hitting null.
        return new TopicAdapter((v, p) -> null);
    }

    private ReportActivity report(String postId) {
        // Submits a report of type "2" with the text "spam" through menu item mr; the caller
        // checks the outcome.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent()
                .putExtra(ReportActivity.EXTRA_UID, postId).putExtra(ReportActivity.EXTRA_TYPE, "2")).setup().get();
        ((TextView) report.findViewById(R.id.reportEidt)).setText("spam");
        shadowOf(report).clickMenuItem(R.id.mr);
        return report;
    }

    private TopicDetailActivity openTopic(String topicId) throws Exception {
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra(TopicDetailActivity.ARG_TOPIC_ID, topicId)).setup().get();
        // Waits until the refresh layout is visible, the sign that the topic has loaded.
        idleUntil(() -> detail.findViewById(R.id.refreshLayout).getVisibility() == View.VISIBLE);
        return detail;
    }

    private TopicCommentListActivity openPost(String postId) throws Exception {
        TopicCommentListActivity comments = Robolectric.buildActivity(TopicCommentListActivity.class,
                new Intent().putExtra(TopicCommentListActivity.ARG_POST_ID, postId)).setup().get();
        // Waits until the content view is visible, the sign that the post has loaded.
        idleUntil(() -> comments.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
        return comments;
    }

    /** Answers the photo picker that the activity started with the given file. */
    private static void pick(Activity activity, File photo) {
        // The next started activity must be the photo picker; it is answered with a one-photo
        // selection of the given file.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<PhotoInfo> chosen = new ArrayList<>(Arrays.asList(new PhotoInfo(0, photo.getPath(), photo.getPath(), 8, 8)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS, chosen));
    }

    /** Creates a topic of the third type through AddTopicActivity, with cover as its cover if given; its id. */
    private static String addTopic(String title, File cover) {
        // Once the form finishes, the new topic's id is read from the activity it started.
        AddTopicActivity add = submitTopic(title, cover);
        idleUntil(add::isFinishing);
        return shadowOf(add).getNextStartedActivity().getStringExtra(TopicDetailActivity.ARG_TOPIC_ID);
    }

    /** Fills AddTopicActivity with a topic of the third type and confirms its submission. */
    private static AddTopicActivity submitTopic(String title, File cover) {
        // Category tags load asynchronously, so the form waits for more than two and clicks the
        // third.
        AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class).setup().get();
        FlowLayout tags = add.findViewById(R.id.cateproyTagGroup);
        idleUntil(() -> tags.getChildCount() > 2);
        tags.getChildAt(2).performClick();
        ((TextView) add.findViewById(R.id.titleEdit)).setText(title);
        if (cover != null) {
            add.findViewById(R.id.photoBtn).performClick();
            pick(add, cover);
        }
        // Menu item mn submits, and the dialog that follows is confirmed.
        shadowOf(add).clickMenuItem(R.id.mn);
        confirm();
        return add;
    }

    private static void confirm() {
        // The latest dialog must be a MaterialDialog with a positive button; pressing it confirms.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private String newTopic() {
        // A topic titled "Housing in May" of type "3", created directly through the API; its id is
        // returned.
        return ok(notes.addNote(token, "Housing in May", "3", "", "")).get("note").get("id").asText();
    }

    private String newPost(String topicId, String text) {
        // The post body is JSON built by concatenation, so text is inserted unescaped and the
        // texts used here contain no quotes or backslashes.
        return ok(notes.addPost(token, topicId, "{\"text\":\"" + text + "\",\"image\":[]}")).get("post").get("id").asText();
    }

    private Topic topic(String id) throws Exception {
        // Reads the topic through the API, unwraps the result and maps its "note" node with the
        // app's object mapper.
        JsonNode note = AmigoRestApi.INSTANCE.handleResult(notes.getNote(token, id, false).toBlocking().single()).get("note");
        return AmigoRestApi.INSTANCE.createObjectMapper().treeToValue(note, Topic.class);
    }

    private java.util.List<Post> posts(String topicId) {
        // The first page of the topic's posts, read with an empty cursor.
        return notes.getNotePosts(token, topicId, "", false).toBlocking().single().getData().getPosts();
    }

    private static File png() throws Exception {
        // An 8 by 8 ARGB bitmap compressed to PNG at quality 100, written to a temp file.
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Fetches url until the upload store serves it, and compares it with the expected file. */
    private static void assertServes(String url, File expected) throws Exception {
        // The expected bytes are read once; the one-slot array lets the lambda hand back each
        // response body.
        byte[] want = java.nio.file.Files.readAllBytes(expected.toPath());
        OkHttpClient http = new OkHttpClient();
        byte[][] got = new byte[1][];
        idleUntil(() -> {
            try (Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
                // A failed response leaves null, so the wait repeats the request until the upload
                // is served.
                got[0] = r.isSuccessful() ? r.body().bytes() : null;
            }
            return got[0] != null;
        });
        assertArrayEquals(want, got[0]);
    }
}
