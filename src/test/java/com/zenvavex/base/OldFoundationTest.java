/*
 * Checks, under Robolectric, that the running application is a BaseApplication that
 * AmigoApplication.get hands back unchanged. It also checks the list picker screen: it preselects
 * the recent value, answers the tapped row as its result, and counts as the top activity only
 * until it pauses.
 */
package com.zenvavex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.ui.ListDatasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The old version's shared foundation, as the old screens use it. */
@RunWith(RobolectricTestRunner.class)
public class OldFoundationTest {

    private final AmigoApplication app = (AmigoApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startRunsTheOldSetupAndListPickerAnswersOnTop() {
        assertTrue(app instanceof BaseApplication);
        assertSame(app, AmigoApplication.get(app));
        // setup() drives create, start, resume and visible, so the list is laid out and the screen
        // is resumed before the checks below.
        ActivityController<ListDatasActivity> screen = Robolectric.buildActivity(ListDatasActivity.class, new Intent(app, ListDatasActivity.class)
                .putExtra("datas", new String[]{"boy", "girl"}).putExtra("recentlyData", "girl").putExtra("actionbar_title", "Sex")).setup();
        // Expected true while the picker is resumed, even with an unrelated name given first.
        assertTrue(UserSession.isTopActivity(app, "x.Other", ListDatasActivity.class.getName()));
        ListView list = screen.get().findViewById(com.pritevik.student.online.R.id.listview_datas);
        // Position 1 is the index of recentlyData "girl" in datas, so that row is checked on open.
        assertEquals(1, list.getCheckedItemPosition());
        // Tapping row 0 ("boy") should set RESULT_OK with that row's text under result_text.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen.get()).getResultCode());
        assertEquals("boy", Shadows.shadowOf(screen.get()).getResultIntent().getStringExtra("result_text"));
        // Once paused, the picker is no longer expected to count as top.
        screen.pause();
        assertFalse(UserSession.isTopActivity(app, ListDatasActivity.class.getName()));
    }
}
