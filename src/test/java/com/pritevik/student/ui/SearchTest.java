/*
 * Exercises the topic, post and people search screens through Robolectric, seeding data through
 * NoteApi and SiteApi on TestServer before each screen is built. Every seeded text contains word,
 * a random string, so other tests' data cannot match, which is what lets counts such as exactly
 * one topic be asserted. SearchDataActivity is driven through its SearchView with submit, while
 * its presenter and result adapters are read directly. The helpers lay lists out, bind rows by
 * hand and read the search history saved in shared preferences.
 */
package com.pritevik.student.ui;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.pritevik.TestServer;
import com.pritevik.amigodata.api.NoteApi;
import com.pritevik.amigodata.api.SiteApi;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.adapter.EditableListAdapter;
import com.pritevik.student.ui.adapter.FriendListAdapter;
import com.pritevik.student.ui.adapter.PostAdapter;
import com.pritevik.student.ui.adapter.TopicAdapter;
import com.pritevik.student.ui.found.TopicCommentListActivity;
import com.pritevik.student.ui.found.TopicDetailActivity;
import com.pritevik.student.ui.user.SearchUserActivity;
import com.pritevik.student.views.FlowLayout;
import com.pritevik.student.views.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.UUID;

import static com.pritevik.TestServer.idleUntil;
import static com.pritevik.TestServer.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching topics, posts and people against the server stand-in, through the search screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private NoteApi notes;
    private String token;
    /** A word that only this test's data holds. */
    private final String word = "w" + UUID.randomUUID().toString().substring(0, 6);

    @Before
    public void logIn() {
        TestServer.start();
        notes = AmigoRestApi.INSTANCE.getClient().create(NoteApi.class);
        token = TestServer.signIn("Searcher").getToken();
    }

    @Test
    public void keywordFindsTopicsAndPostsWhichOpenTheirScreens() throws Exception {
        // Only this note's title holds word; Unrelated cannot match, so the topic tab must show
        // exactly one.
        String topicId = ok(notes.addNote(token, "Flats " + word, "3", "", "")).get("note").get("id").asText();
        String postId = addPost(topicId, "cheap rooms " + word);
        ok(notes.addNote(token, "Unrelated", "3", "", ""));

        SearchDataActivity search = Robolectric.buildActivity(SearchDataActivity.class).setup().get();
        submit(search, word);
        TopicAdapter topics = search.getSearchResultAdapter().getTopicResultView().getAdapter();
        PostAdapter posts = search.getSearchResultAdapter().getPostResultView().getAdapter();
        // Both result adapters fill asynchronously, so the test waits for both counts before
        // checking the tabs.
        idleUntil(() -> topics.getItemCount() == 1 && posts.getItemCount() == 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchResultLayout).getVisibility());
        TabLayout tabs = search.findViewById(R.id.searchTabLayout);
        assertEquals("话题 1", tabs.getTabAt(0).getText().toString());
        assertEquals("帖子 1", tabs.getTabAt(1).getText().toString());

        // The item-click function is called directly with position 0 to open the first result
        // without laying the list out.
        topics.getItemClick().invoke(null, 0);
        assertEquals(topicId, shadowOf(search).getNextStartedActivity().getStringExtra(TopicDetailActivity.ARG_TOPIC_ID));
        posts.getItemClick().invoke(null, 0);
        assertEquals(postId, shadowOf(search).getNextStartedActivity().getStringExtra(TopicCommentListActivity.ARG_POST_ID));

        // clearing the field hides the results again
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("", false);
        assertEquals(View.GONE, search.findViewById(R.id.searchResultLayout).getVisibility());
    }

    @Test
    public void historyKeepsNewestFirstOnceEachAndClears() throws Exception {
        SearchDataActivity search = Robolectric.buildActivity(SearchDataActivity.class).setup().get();
        int[] results = new int[1];
        // Counts topic answers; a Kotlin function called from Java must return Unit.INSTANCE.
        search.getSearchPresenter().setOnTopicsResult(r -> { results[0]++; return kotlin.Unit.INSTANCE; });
        // a blank keyword is neither searched nor kept
        submit(search, "   ");
        submit(search, word + "a");
        submit(search, word + "b");
        submit(search, word + "a");
        // Three answers for four submits show the blank keyword was never searched.
        idleUntil(() -> results[0] == 3);
        // After a, b, a the list stays b then a: the repeated a is dropped instead of being added
        // again or moved to the front.
        assertEquals(Arrays.asList(word + "b", word + "a"), search.getSearchPresenter().getHistorySearchKeyList());
        // The history is saved as one comma-joined string in the same order.
        assertEquals(word + "b," + word + "a", prefs().getString(Constants.PrefKeys.mainSearchHistoryKey, ""));

        // the next visit shows the same history; deleting a row and clearing are kept too
        SearchDataActivity again = Robolectric.buildActivity(SearchDataActivity.class).setup().get();
        XRecyclerView keys = again.findViewById(R.id.keysList);
        EditableListAdapter adapter = (EditableListAdapter) keys.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Deleting row 0, the b keyword, leaves only a in the saved string.
        adapter.getListener().onDelete(0);
        assertEquals(word + "a", prefs().getString(Constants.PrefKeys.mainSearchHistoryKey, ""));
        assertEquals(View.VISIBLE, again.getFooterView().getVisibility());
        again.getFooterView().performClick();
        assertEquals(0, adapter.getItemCount());
        // The default x would be returned if the key were gone, so an empty string shows clearing
        // stores an empty value.
        assertEquals("", prefs().getString(Constants.PrefKeys.mainSearchHistoryKey, "x"));
        assertEquals(View.GONE, again.getFooterView().getVisibility());
    }

    @Test
    public void morePostsLoadAfterTheFirstPageAndHotKeywordsShow() throws Exception {
        String topicId = ok(notes.addNote(token, "Paging", "3", "", "")).get("note").get("id").asText();
        // Two more posts than one page, so the first load fills a page and the second brings
        // exactly 2; with a pageSize of 10 that is 12 posts.
        int total = Constants.DefaultValues.pageSize + 2;
        for (int i = 0; i < total; i++) addPost(topicId, "post " + i + " " + word);
        SiteApi site = AmigoRestApi.INSTANCE.getClient().create(SiteApi.class);
        // Thirty searches for word through the API are made so that it shows up among the hot
        // keyword tags on the screen.
        for (int i = 0; i < 30; i++) ok(site.search(word, "1", "1"));

        SearchDataActivity search = Robolectric.buildActivity(SearchDataActivity.class).setup().get();
        FlowLayout tags = search.getFlowLayout();
        idleUntil(() -> tagTexts(tags).contains(word));

        // Tapping the tag searches for it, just as submitting the word does.
        tags.getChildAt(tagTexts(tags).indexOf(word)).performClick();
        PostAdapter posts = search.getSearchResultAdapter().getPostResultView().getAdapter();
        idleUntil(() -> posts.getItemCount() == Constants.DefaultValues.pageSize);
        XRecyclerView list = search.getSearchResultAdapter().getPostResultView().findViewById(R.id.recyclerView);
        // After a full first page, loading more must be enabled.
        assertTrue(list.isLoadingMoreEnabled());
        scrollToEnd(list);
        idleUntil(() -> posts.getItemCount() == total);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < total; i++) ids.add(posts.getPost(i).getId());
        // Distinct ids show that the second page appended new posts instead of repeating the
        // first.
        assertEquals(total, ids.size());
    }

    @Test
    public void peopleSearchFindsAUserWhoCanBeFollowed() throws Exception {
        // The name holds word so only this user matches; the search below uses lowercase anna, so
        // the match ignores case.
        String otherId = TestServer.signUp("Anna" + word).getId();
        TestServer.signUp("Someone else");

        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("anna" + word, true);
        FriendListAdapter people = search.getSearchResultPagerAdapter().getUserResultView().getAdapter();
        idleUntil(() -> people.getItemCount() == 1);
        assertEquals(otherId, people.getFriend(0).getId());
        assertEquals("找到 1 位用户", search.getSearchResultPagerAdapter().getUserResultView().getTitleView().getText().toString());
        // The keyword is also kept in the people search history.
        assertEquals(Arrays.asList("anna" + word), search.getSearchPresenter().getUserHistorySearchKeyList());

        RecyclerView list = search.getSearchResultPagerAdapter().getUserResultView().findViewById(R.id.recyclerView);
        View row = bound(list, people, 0);
        row.findViewById(R.id.fv).performClick();
        // After the click the adapter's friend shows collect "1", and a fresh server search
        // returns the same value for that user.
        idleUntil(() -> "1".equals(people.getFriend(0).getCollect()));
        SiteApi site = AmigoRestApi.INSTANCE.getClient().create(SiteApi.class);
        assertEquals("1", ok(site.findUsersByKeyword(token, "anna" + word, "1")).get("list").get(0).get("collect").asText());
    }

    private static void submit(SearchDataActivity search, String keyword) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(keyword, true);
    }

    private static java.util.List<String> tagTexts(FlowLayout tags) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) out.add(((TextView) tags.getChildAt(i)).getText().toString());
        return out;
    }

    /** Lays the list out with its last row shown and lets it settle, as a fling to the end does. */
    private static void scrollToEnd(RecyclerView list) {
        // Laid out twice: the first pass gives the layout manager a size so scrollToPosition
        // works, the second places the last row on screen; then the idle state is reported, as a
        // fling ending would.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(list.getLayoutManager().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    private static View bound(RecyclerView list, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // Creates and binds a holder using that position's view type, without attaching it to the
        // list, so its child views can be clicked directly.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private String addPost(String topicId, String text) {
        // The content is JSON built by concatenation, so text must hold no quotes or backslashes;
        // returns the new post's id.
        return ok(notes.addPost(token, topicId, "{\"text\":\"" + text + "\",\"image\":[]}")).get("post").get("id").asText();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE);
    }
}
