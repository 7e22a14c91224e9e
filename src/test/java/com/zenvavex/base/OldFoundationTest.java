package com.zenvavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.TestServer;
import com.pritevik.amigodata.error.AppException;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.ui.ListDatasActivity;
import com.pritevik.stubserver.OldApis;
import com.pritevik.stubserver.StubServer;
import com.ralvarex.db.DbUtils;
import com.ralvarex.db.sqlite.Selector;
import com.ralvarex.db.sqlite.WhereBuilder;
import com.ralvarex.exception.ExceptionCatcher;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.AppApi;
import com.zenvavex.base.api.CrashLogService;
import com.zenvavex.base.bean.ChatFriendInfor;
import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.db.AmigoMediaDbConfig;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;
import com.zenvavex.base.mvp.PresenterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import retrofit.mime.TypedFile;

/** The old version's shared foundation, as the old screens use it. */
@RunWith(RobolectricTestRunner.class)
public class OldFoundationTest {

    private final AmigoApplication app = (AmigoApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startRunsTheOldSetupAndListPickerAnswersOnTop() {
        assertTrue(app instanceof BaseApplication);
        assertSame(app, AmigoApplication.get(app));
        ActivityController<ListDatasActivity> screen = Robolectric.buildActivity(ListDatasActivity.class, new Intent(app, ListDatasActivity.class)
                .putExtra("datas", new String[]{"boy", "girl"}).putExtra("recentlyData", "girl").putExtra("actionbar_title", "Sex")).setup();
        assertTrue(UserSession.isTopActivity(app, "x.Other", ListDatasActivity.class.getName()));
        ListView list = screen.get().findViewById(com.pritevik.student.online.R.id.listview_datas);
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen.get()).getResultCode());
        assertEquals("boy", Shadows.shadowOf(screen.get()).getResultIntent().getStringExtra("result_text"));
        screen.pause();
        assertFalse(UserSession.isTopActivity(app, ListDatasActivity.class.getName()));
    }

    @Test
    public void crashIsLoggedToAFileAndUploaded() throws Exception {
        TestServer.start();
        File[] saved = new File[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            new ExceptionCatcher().init(new File(app.getFilesDir(), "crash"), new ExceptionCatcher.OnCrashListener() {
                @Override
                public void onCrashLogSaved(File crashFile) {
                    saved[0] = crashFile;
                }

                @Override
                public void onCrashMessage(String message) {
                    fail(message);
                }
            });
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("broken on purpose");
            });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        String log = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
        assertTrue(log.contains("IllegalStateException: broken on purpose"));
        ApiClient.getRestAdapter().create(CrashLogService.class).upload(new TypedFile("text/html", saved[0])).toBlocking().single();
        assertTrue(OldApis.crashLogs().contains(log));
    }

    @Test
    public void restClientChecksTheServersAnswer() {
        TestServer.start();
        StubServer.settings().set("homepics", new ObjectMapper().createObjectNode().put("show_num", 3).put("version", "v2").put("url", "/pics.zip"));
        String json = ApiClient.getRestAdapter().create(AppApi.class).getHomePics("android")
                .flatMap(ApiClient.parseResponse()).toBlocking().single();
        Pair<Integer, Pair<String, String>> pics = ResponseParser.parseHomePics(json);
        assertEquals(3, (int) pics.first);
        assertEquals("v2", pics.second.first);
        assertEquals("/pics.zip", pics.second.second);
        try {
            ApiClient.getRestAdapter().create(AppApi.class).reportShare("no such token").flatMap(ApiClient.parseResponse()).toBlocking().single();
            fail("a share without a session was accepted");
        } catch (AppException e) {
            assertEquals("please log in again", e.getMessage());
        }
    }

    @Test
    public void beansAreReadWhereTheirAnnotationsSay() throws Exception {
        Photo photo = ResponseParser.toBean(new ObjectMapper().readTree(
                "{\"id\":7,\"uid\":\"u1\",\"attach_path\":{\"original\":\"o.jpg\",\"thumb\":\"t.jpg\"}}"), Photo.class);
        assertEquals(7, photo.pid);
        assertEquals("o.jpg", photo.original);
        assertEquals("t.jpg", photo.thumb);
        User user = ResponseParser.toBean(new ObjectMapper().readTree(
                "{\"uid\":\"u1\",\"headimg\":{\"thumb\":\"h.jpg\"},\"score\":{\"score_2\":4},\"studyexp\":[{},{}]}"), User.class);
        assertEquals("h.jpg", user.headimg.thumb);
        assertEquals(4, user.score_2);
        assertEquals(2, user.studyLogs.size());
    }

    @Test
    public void mediaDatabaseKeepsReplacesAndDeletesBeans() throws Exception {
        DbUtils db = DbUtils.create(new AmigoMediaDbConfig(app));
        db.saveAll(Arrays.asList(remind(1, 10, "a"), remind(2, 30, "b"), remind(3, 20, "c")));
        db.saveAll(Arrays.asList(remind(2, 30, "b2")));
        List<Remind> reminds = db.findAll(Selector.from(Remind.class).orderBy("ctime", true));
        assertEquals(Arrays.asList("b2", "c", "a"), Arrays.asList(reminds.get(0).name, reminds.get(1).name, reminds.get(2).name));
        assertEquals(0, reminds.get(0).count);
        assertTrue(reminds.get(0).isnew);
        db.delete(reminds.get(1));
        assertEquals(2, db.<Remind>findAll(Selector.from(Remind.class)).size());

        Photo local = new Photo();
        local.local = "/sdcard/p.jpg";
        db.saveAll(Arrays.asList(local));
        assertTrue(local.id > 0);

        ChatFriendInfor friend = new ChatFriendInfor();
        friend.uid = "9";
        db.saveAll(Arrays.asList(friend));
        db.delete(ChatFriendInfor.class, WhereBuilder.b("uid", "=", "9"));
        assertTrue(db.<ChatFriendInfor>findAll(Selector.from(ChatFriendInfor.class)).isEmpty());
    }

    @Test
    public void sessionLastsAcrossStartsAndKeepsTheAccount() {
        assertEquals("", UserSession.getToken(app));
        assertFalse(UserSession.checkLogin(app));
        assertEquals("com.pritevik.student.ui.login.LoginActivity",
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        User user = new User();
        user.uid = "u5";
        user.token = "tok";
        user.email = "13800000000";
        user.pwd = "secret1";
        UserSession.saveUser(app, user);
        UserSession.saveAccount(app, user);
        UserSession.prepare(app);
        assertEquals("u5", UserSession.getUserId(app));
        assertEquals("tok", UserSession.getToken(app));
        assertTrue(UserSession.checkLogin(app));
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(app, "app_system_preference");
        assertEquals("13800000000", prefs.getString(PerefenceKey.username.name()));
        assertEquals("secret1", prefs.getString(PerefenceKey.password.name()));
        UserSession.saveUser(app, null);
        assertNull(UserSession.getUser(app));
    }

    interface PageView extends MvpView<Object> {
        void show(String text);
    }

    static final class Page implements PageView {
        Object callbacks;
        String shown;

        @Override
        public void setCallbacks(Object callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public boolean isModal() {
            return false;
        }

        @Override
        public void show(String text) {
            shown = text;
        }
    }

    static final class PagePresenter extends BasePresenter {
        PagePresenter() {
            super(PageView.class);
        }

        void load(String text) {
            for (PageView view : views(PageView.class)) view.show(text);
        }
    }

    @Test
    public void presenterRegistryHandsViewsToThePresentersThatServeThem() {
        PresenterManager manager = new PresenterManager();
        kotlin.Lazy<PagePresenter> presenter = manager.of(PagePresenter::new);
        assertFalse(presenter.isInitialized());
        Page page = new Page();
        manager.register(page);
        assertSame(presenter.getValue(), page.callbacks);
        presenter.getValue().load("hello");
        assertEquals("hello", page.shown);
        manager.detach(page);
        presenter.getValue().load("again");
        assertEquals("hello", page.shown);
        manager.attach(new MvpView<Object>() {
            @Override
            public void setCallbacks(Object callbacks) {
                fail("a presenter took a view it does not serve");
            }

            @Override
            public boolean isModal() {
                return true;
            }
        });
    }

    private static Remind remind(long id, long ctime, String name) {
        Remind remind = new Remind();
        remind.id = id;
        remind.ctime = ctime;
        remind.name = name;
        remind.count = 5;
        return remind;
    }
}
