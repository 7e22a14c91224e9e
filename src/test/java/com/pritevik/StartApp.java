package com.pritevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevik.stubserver.StubServer;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does, with Robolectric as the host (see the README): the server
 * stand-in (data kept in target/amigo-data), then LoadingActivity with the real AmigoApplication,
 * following the screens it opens. Prints the texts the last screen shows and saves it as
 * target/start-screen.png. With -Dstart.user=<login> that user (signed up on first use, password
 * "secret1") is signed in first, so the start restores the session (the other version's start
 * signs in again with it as the saved login). -Dstart.activity names another start screen (the
 * other version's: com.pritevik.student.ui.login.LoadingActivity), -Dstart.seed a seed file or
 * folder handed to the server stand-in. The screenshot needs
 * Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE, where its native runtime exists).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start(URI.create(System.getProperty("amigo.api.host")).getPort(), System.getProperty("start.data", "target/amigo-data"));
        if (!System.getProperty("start.seed", "").isEmpty()) StubServer.seed(System.getProperty("start.seed"));
        String login = System.getProperty("start.user", "");
        if (!login.isEmpty()) {
            AmigoApplication.Companion.getInstance().setUserToken(signIn(login));
            // the other version's start signs in again with the saved login
            com.zenvavex.base.bean.User saved = new com.zenvavex.base.bean.User();
            saved.email = login;
            saved.pwd = "secret1";
            UserSession.saveUser(RuntimeEnvironment.getApplication(), saved);
            UserSession.saveAccount(RuntimeEnvironment.getApplication(), saved);
        }
        Activity screen = Robolectric.buildActivity(Class.forName(System.getProperty("start.activity",
                LoadingActivity.class.getName())).asSubclass(Activity.class)).setup().get();
        Intent next;
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            TestServer.idleUntil(() -> true);
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
            // the screens' delays (a start screen's pause) pass as on a device
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("== no screenshot: start with -Drobolectric.graphicsMode=NATIVE to draw the screen");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static String signIn(String login) {
        try {
            return TestServer.await(TestServer.users().login(login, "secret1", "", "")).getFirst().getToken();
        } catch (RuntimeException notYetSignedUp) {
            return TestServer.signUp(login, login).getToken();
        }
    }

    private static void print(View view) {
        // Only what is on the screen: pages of the pager beside the current one are left out
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
