/*
 * Drives the student app's service-request, order, remind, coupon and payment screens end to end
 * under Robolectric, with every test signing in a fresh account against the test server, which is
 * seeded before each test. Screens are built directly or from the intent their caller last started
 * (open, answer, fromHome), so each hand-over between screens goes through a real Intent and its
 * extras. Outcomes are checked in the views and, through data or refusal, by calling the same REST
 * interfaces the app uses. Background work is awaited by polling TestServer.idleUntil, and reminds
 * stores the screen it builds in scr, which the remind test then reads.
 */
package com.pritevik.student.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.TestServer;
import com.pritevik.amigodata.error.AppException;
import com.pritevik.stubserver.ServiceApis;
import com.pritevik.stubserver.StubServer;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.online.wxapi.WXPayEntryActivity;
import com.pritevik.student.ui.CommentShareActivity;
import com.pritevik.student.ui.ComplaintActivity;
import com.pritevik.student.ui.CoupExplainActivity;
import com.pritevik.student.ui.EditPropertyActivity;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.ListDatasActivity;
import com.pritevik.student.ui.MutiEditPropertyActivity;
import com.pritevik.student.ui.StudentRemindDetailListActivity;
import com.pritevik.student.ui.StudentUniversityListActivity;
import com.pritevik.student.ui.order.CommentOrderActivity;
import com.pritevik.student.ui.order.OrderStateLogsActivity;
import com.pritevik.student.ui.order.StudentOrderListActivity;
import com.pritevik.student.ui.order.StudentServiceOrderDetailActivity;
import com.pritevik.student.ui.pay.CuoponListActivity;
import com.pritevik.student.ui.pay.PamyentActivity;
import com.pritevik.student.ui.region.SelectRegionActivity;
import com.pritevik.student.ui.services.AddSubjectActivity;
import com.pritevik.student.ui.services.CreateServiceActivity;
import com.pritevik.student.ui.services.CreateStudyServiceActivity;
import com.pritevik.student.ui.services.ModifyServiceActivity;
import com.pritevik.student.ui.services.ModifyStudyServiceActivity;
import com.pritevik.student.ui.services.ReviewServicePlanActivity;
import com.pritevik.student.ui.services.SelecedSubjectListActivity;
import com.pritevik.student.ui.services.ServiceDetailActivity;
import com.pritevik.student.ui.services.ServiceListActivity;
import com.pritevik.student.ui.view.StudentOrderListContainer;
import com.ralvarex.db.DbUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvavex.base.api.AccountApi;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.CouponApi;
import com.zenvavex.base.api.OrderApi;
import com.zenvavex.base.api.RemindApi;
import com.zenvavex.base.api.ServiceApi;
import com.zenvavex.base.bean.OrderDetail;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.ReservationService;
import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.db.AmigoMediaDbConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The other version's services, orders, reminds, payment and coupons, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * Used only by signIn to read the user node of the login reply; it keeps no per-test state, so
     * one static instance serves every test.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Context for the intents built here and for UserSession, whose stored user the screens read
     * for their token.
     */
    private final AmigoApplication app = (AmigoApplication) RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so the seed data from the services.json resource is in place;
     * getResource returns null for a missing resource, and getPath then throws a
     * NullPointerException.
     */
    @Before
    public void start() throws Exception {
        TestServer.start();
        StubServer.seed(ServiceJobsTest.class.getResource("/seed/services.json").getPath());
    }

    @Test
    public void studentAsksAConsultantForAServiceThroughTheForm() throws Exception {
        // Sign-in comes first because the form and the checks below read the token from
        // UserSession.
        signIn("Student");
        User consultant = consultant("Ms Lin");
        ActivityController<CreateServiceActivity> controller = Robolectric.buildActivity(CreateServiceActivity.class,
                new Intent(app, CreateServiceActivity.class).putExtra("arg_c_uid", consultant)).setup();
        CreateServiceActivity form = controller.get();
        assertEquals("University of Melbourne", text(form, R.id.textview_university));

        // nothing chosen yet: the form refuses
        shadowOf(form).clickMenuItem(R.id.menu_complete);
        // Pressing complete with no date, time or subject must yield the incomplete-form toast and
        // leave the form open.
        assertEquals(form.getString(R.string.service_form_incomplete_alert), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.frame_date).performClick();
        // Accepts the date the picker dialog offers; the date label must no longer be empty.
        positive();
        assertFalse(text(form, R.id.textview_date).isEmpty());
        form.findViewById(R.id.frame_time).performClick();
        positive();
        assertFalse(text(form, R.id.textview_time).isEmpty());

        // two subjects of the staff's and one the student adds
        form.findViewById(R.id.frame_subject).performClick();
        // The subject picker is started for a result, so answer builds it, runs these clicks and
        // passes its result back to the form.
        answer(form, SelecedSubjectListActivity.class, subjects -> {
            ExpandableListView list = subjects.findViewById(R.id.listview_service);
            // The adapter is set only after the subject groups load, so clicking earlier would
            // find no rows.
            TestServer.idleUntil(() -> list.getExpandableListAdapter() != null);
            clickChild(list, 0, 0);
            clickChild(list, 0, 1);
            clickChild(list, 2, 0);
            // A nested answer: the add-subject screen is opened from the picker, and its result
            // goes back to the picker, not to the form.
            answer(subjects, AddSubjectActivity.class, add -> {
                shadowOf(add).clickMenuItem(R.id.done_menu);
                // An empty subject is refused with a toast before any text is typed.
                assertEquals(add.getString(R.string.subject_empty_alert), ShadowToast.getTextOfLatestToast());
                ((EditText) add.findViewById(R.id.edittext_property)).setText("Thesis coaching");
                shadowOf(add).clickMenuItem(R.id.done_menu);
                TestServer.idleUntil(add::isFinishing);
            });
            // The typed subject must show up under group 2, making its child count 2, before the
            // choice is confirmed.
            TestServer.idleUntil(() -> list.getExpandableListAdapter().getChildrenCount(2) == 2);
            shadowOf(subjects).clickMenuItem(R.id.confrim_menu);
        });
        // The form's subject label is expected to use the count-label resource with a count of 3.
        assertEquals(form.getString(R.string.selected_subject_count_label, 3), text(form, R.id.textview_subject));

        form.findViewById(R.id.frame_initiator_sex).performClick();
        answer(form, ListDatasActivity.class, sex -> {
            ListView list = sex.findViewById(R.id.listview_datas);
            // Position 1 picks the second entry of the list.
            list.performItemClick(list.getChildAt(1), 1, 1);
        });
        form.findViewById(R.id.frame_initiator_age).performClick();
        answer(form, EditPropertyActivity.class, age -> {
            ((EditText) age.findViewById(R.id.edittext_property)).setText("22");
            shadowOf(age).clickMenuItem(R.id.save_menu);
        });
        form.findViewById(R.id.frame_live_city).performClick();
        answer(form, SelectRegionActivity.class, region -> {
            // Each level of the region picker is a fragment, and the newest one is last in
            // getFragments; the first row of each level is clicked, for at most four levels,
            // stopping as soon as the picker finishes.
            for (int level = 0; level < 4 && !region.isFinishing(); level++) {
                List<Fragment> levels = region.getSupportFragmentManager().getFragments();
                clickRow(levels.get(levels.size() - 1).getView().findViewById(R.id.recyclerview_region), 0);
                // Called with an always-true condition only for the idling idleUntil does before
                // it checks, so the next level can appear.
                TestServer.idleUntil(() -> true);
            }
        });
        assertFalse(text(form, R.id.textview_live_city).isEmpty());
        form.findViewById(R.id.frame_detail).performClick();
        answer(form, MutiEditPropertyActivity.class, detail -> {
            EditText notes = detail.findViewById(R.id.edittext_property);
            // at the limit of 150, a letter typed into the first of two lines is the one taken back
            String full = new String(new char[74]).replace('\0', 'a') + "\n" + new String(new char[76]).replace('\0', 'b');
            notes.setText(full);
            notes.setSelection(10);
            notes.getText().insert(10, "x");
            assertEquals(full, notes.getText().toString());
            notes.setText("Before the exams in June");
            shadowOf(detail).clickMenuItem(R.id.save_menu);
        });

        // Complete, then the confirm dialog; the server's answer opens a second dialog whose text
        // names the consultant, and its positive button finishes the form.
        shadowOf(form).clickMenuItem(R.id.menu_complete);
        positive();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("Ms Lin"));
        positive();
        assertTrue(form.isFinishing());

        // The request is read back through the same interface the app uses; this new account has
        // made only one request, so list entry 0 is that request.
        JsonNode sent = data(service().getServices(UserSession.getToken(app), "s", "")).path("list").path(0);
        assertEquals(consultant.uid, sent.path("c_uid").asText());
        // Three topics must arrive, matching the count the form showed.
        assertEquals(3, sent.path("topics").size());
        assertEquals("22", sent.path("age").asText());
        assertFalse(sent.path("city").asText().isEmpty());
        assertEquals("Before the exams in June", sent.path("notes").asText());
    }

    @Test
    public void myServicesPageTheirQuotationsCancelAndAcceptAPlan() throws Exception {
        User student = signIn("Student");
        // 21 plain requests and the two named below make 23, more than the first page of 20.
        for (int i = 1; i <= 21; i++) request("Request " + i);
        String quoted = request("Request 22"), cancelled = request("Request 23");
        String consultantUid = TestServer.signUp("Mr Wang").getUid();
        // Both quotations go to Request 22, which can then no longer be cancelled.
        ServiceApis.quote(quoted, consultantUid, 300, "2030-03-01 09:00", "Two lessons a week");
        ServiceApis.quote(quoted, TestServer.signUp("Ms Lin").getUid(), 260, "2030-03-02 10:00", "One long lesson");

        ActivityController<ServiceListActivity> controller = fromHome(student, R.id.services_item, ServiceListActivity.class);
        RecyclerView list = controller.get().findViewById(R.id.recyclerview_services);
        // The first load shows 20 rows; scrolling far past the end loads the remaining 3.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 23);

        // the newest has no quotation: it may be cancelled; the list then loads again
        clickRow(list, 0);
        ActivityController<ServiceDetailActivity> detail = open(controller.get(), ServiceDetailActivity.class);
        // The cancel item appears only once the detail has loaded, so the test waits for it before
        // clicking.
        TestServer.idleUntil(() -> shadowOf(detail.get()).getOptionsMenu().findItem(R.id.menu_cancel) != null);
        shadowOf(detail.get()).clickMenuItem(R.id.menu_cancel);
        positive();
        TestServer.idleUntil(() -> detail.get().isFinishing());
        // After the cancel the list reloads from the first page: 23 − 1 = 22 requests remain, of
        // which 20 show.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        // The server must no longer know the cancelled request and answers with this refusal
        // message.
        assertEquals("request not found: " + cancelled, refusal(service().getService(student.token, cancelled)));

        // the one quoted shows both quotations and offers no cancelling; a plan taken makes an order
        clickRow(list, 0);
        ActivityController<ServiceDetailActivity> quotes = open(controller.get(), ServiceDetailActivity.class);
        RecyclerView rows = quotes.get().findViewById(R.id.recyclerview_services_detail);
        // Three rows are expected once the detail loads, the two quotations among them.
        TestServer.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        assertNull(shadowOf(quotes.get()).getOptionsMenu().findItem(R.id.menu_cancel));
        // The server itself also refuses to cancel, not only the screen.
        assertEquals("a consultant has answered: this request can no longer be cancelled", refusal(service().cancel(student.token, quoted)));
        // Row 2 is the second quotation, priced at 260.
        clickRow(rows, 2);
        ActivityController<ReviewServicePlanActivity> plan = open(quotes.get(), ReviewServicePlanActivity.class);
        assertEquals("Ms Lin", text(plan.get(), R.id.textview_consultant_name));
        assertEquals("￥260", text(plan.get(), R.id.textview_project_price));
        plan.get().findViewById(R.id.button_choice).performClick();
        positive();
        // Taking the plan starts two screens; the test waits until at least one intent is
        // recorded.
        TestServer.idleUntil(() -> shadowOf(plan.get()).peekNextStartedActivity() != null);
        // home, and the order's detail on top of it
        Intent order = shadowOf(plan.get()).getNextStartedActivity();
        assertEquals(StudentServiceOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(plan.get()).getNextStartedActivity().getComponent().getClassName());
        // The new order's id comes from the long extra order_bean; a missing extra would give 0
        // and make the lookup fail.
        JsonNode made = data(orders().getOrderDetail(student.token, order.getLongExtra("order_bean", 0), 0));
        // Status 1 is the value a freshly made order is expected to have.
        assertEquals(1, made.path("status").asInt());
        assertEquals(260, made.path("price").asInt());
        assertEquals("Ms Lin", made.path("c_user").path("uname").asText());
    }

    @Test
    public void ordersByStateTheirDetailConfirmCommentShareAndComplain() throws Exception {
        User student = signIn("Student");
        String unpaid = order("Mr Wang", 300), served = order("Ms Lin", 260);
        // Two state changes, one after the other, move the served order on; the unpaid order keeps
        // its first state.
        ServiceApis.setOrderState(served, 2);
        ServiceApis.setOrderState(served, 3);

        ActivityController<StudentOrderListActivity> controller = fromHome(student, R.id.orders_item, StudentOrderListActivity.class);
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // Tab 0 lists all orders and tab 1 those to confirm; both pages exist from the start.
        RecyclerView all = ordersOfTab(pager, 0);
        TestServer.idleUntil(() -> all.getAdapter().getItemCount() == 2);
        RecyclerView toConfirm = ordersOfTab(pager, 1);
        TestServer.idleUntil(() -> toConfirm.getAdapter().getItemCount() == 1);
        // ViewPager creates pages only next to the current one, so tab 2's page exists only after
        // the pager moves to it.
        pager.setCurrentItem(2);
        RecyclerView toPay = ordersOfTab(pager, 2);
        TestServer.idleUntil(() -> toPay.getAdapter().getItemCount() == 1);
        pager.setCurrentItem(0);

        // the served order: confirmed, then commented (a rating is required), shared
        clickRow(all, 0);
        ActivityController<StudentServiceOrderDetailActivity> detail = open(controller.get(), StudentServiceOrderDetailActivity.class);
        Button action = detail.get().findViewById(R.id.button_order_action);
        // The action button's label is set only once the detail arrives and follows the order's
        // state: confirm first, then comment after the confirm.
        TestServer.idleUntil(() -> action.getText().toString().equals(detail.get().getString(R.string.confirm_order_label)));
        assertEquals("Ms Lin", text(detail.get(), R.id.textview_consultant_name));
        action.performClick();
        TestServer.idleUntil(() -> action.getText().toString().equals(detail.get().getString(R.string.comment_order_label)));
        action.performClick();
        ActivityController<CommentOrderActivity> comment = open(detail.get(), CommentOrderActivity.class);
        ((RatingBar) comment.get().findViewById(R.id.ratingbar_respond_speed)).setRating(0);
        comment.get().findViewById(R.id.button_comment).performClick();
        assertEquals(comment.get().getString(R.string.comment_rating_empty_alert), ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.get().findViewById(R.id.ratingbar_service_grade)).setRating(5);
        ((RatingBar) comment.get().findViewById(R.id.ratingbar_service_attitude)).setRating(4.5f);
        ((RatingBar) comment.get().findViewById(R.id.ratingbar_respond_speed)).setRating(4);
        comment.get().findViewById(R.id.button_comment).performClick();
        TestServer.idleUntil(() -> comment.get().isFinishing());
        // The share screen is started when the comment screen finishes; its first dialog is
        // accepted and a list of targets follows.
        ActivityController<CommentShareActivity> share = open(comment.get(), CommentShareActivity.class);
        positive();
        MaterialDialog targets = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Robolectric does not lay out the dialog's list, so measure and layout are needed before
        // a view holder for position 1 exists.
        targets.getRecyclerView().measure(0, 0);
        targets.getRecyclerView().layout(0, 0, 500, 500);
        targets.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(share.get().isFinishing());
        TestServer.idleUntil(() -> text(detail.get(), R.id.textview_order_status).equals("finished"));
        detail.get().findViewById(R.id.textview_state_logs).performClick();
        ActivityController<OrderStateLogsActivity> logs = open(detail.get(), OrderStateLogsActivity.class);
        // Five state-log entries are expected once the order is finished.
        assertEquals(5, ((ListView) logs.get().findViewById(R.id.listview_state_axis)).getAdapter().getCount());
        JsonNode scores = data(orders().getOrderDetail(student.token, Long.parseLong(served), 0)).path("comm");
        assertEquals(4.5, scores.path("score_2").asDouble(), 0);

        // the unpaid order: a complaint needs a way to answer, then puts the order into dispute
        clickRow(all, 1);
        // help tapped as the detail screen comes up, before the detail arrives: nothing to complain of yet
        ActivityController<StudentServiceOrderDetailActivity> other = Robolectric.buildActivity(StudentServiceOrderDetailActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).create().start().postCreate(null).resume();
        other.get().findViewById(R.id.textview_help).performClick();
        // With no detail loaded yet, the help tap must start nothing.
        assertNull(shadowOf(other.get()).getNextStartedActivity());
        // Made visible and resumed, the screen then loads the order and shows its status.
        other.visible().topActivityResumed(true);
        TestServer.idleUntil(() -> "waiting for payment".equals(text(other.get(), R.id.textview_order_status)));
        other.get().findViewById(R.id.textview_help).performClick();
        ActivityController<ComplaintActivity> complaint = open(other.get(), ComplaintActivity.class);
        ((EditText) complaint.get().findViewById(R.id.edittext_content)).setText("He did not answer my messages");
        shadowOf(complaint.get()).clickMenuItem(R.id.menu_send);
        // Sending asks for confirmation; without a contact address the complaint is then refused
        // with a toast.
        positive();
        assertEquals(complaint.get().getString(R.string.complaint_contact_empty_alert), ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.get().findViewById(R.id.edittext_email)).setText("student@example.com");
        shadowOf(complaint.get()).clickMenuItem(R.id.menu_send);
        positive();
        TestServer.idleUntil(() -> complaint.get().isFinishing());
        // The open detail screen must refresh to the dispute status after the complaint is sent.
        TestServer.idleUntil(() -> "in dispute".equals(text(other.get(), R.id.textview_order_status)));
        pager.setCurrentItem(2);
        RecyclerView stillToPay = ordersOfTab(pager, 2);
        // An order in dispute leaves the to-pay tab, which then lists 0 orders.
        TestServer.idleUntil(() -> stillToPay.getAdapter().getItemCount() == 0);
    }

    @Test
    public void moreThanTwoPagesOfOrdersAllLoad() throws Exception {
        User student = signIn("Student");
        // 41 orders need three loads of 20: 20, then 40, then 41.
        for (int i = 1; i <= 41; i++) order("Ms Lin", 100 + i);
        ActivityController<StudentOrderListActivity> controller = fromHome(student, R.id.orders_item, StudentOrderListActivity.class);
        RecyclerView all = ordersOfTab(controller.get().findViewById(R.id.pager), 0);
        TestServer.idleUntil(() -> all.getAdapter().getItemCount() == 20);
        all.scrollBy(0, 100000);
        TestServer.idleUntil(() -> all.getAdapter().getItemCount() == 40);
        all.scrollBy(0, 100000);
        TestServer.idleUntil(() -> all.getAdapter().getItemCount() == 41);
    }

    @Test
    public void remindsOfServicesOrdersAndCouponsOpenWhatTheyTellOf() throws Exception {
        User student = signIn("Student");
        String request = request("Visa"), order = order("Ms Lin", 100);
        ServiceApis.quote(request, TestServer.signUp("Mr Wang").getUid(), 80, "2030-03-01 09:00", "One call");
        ServiceApis.quote(request, TestServer.signUp("Mr Li").getUid(), 90, "2030-03-01 10:00", "Two calls");
        ServiceApis.setOrderState(order, 2);
        ServiceApis.setOrderState(order, 3);
        ServiceApis.grantCoupon(student.uid, "AMIGO10");

        // the order's own quotation, two more, two states of the order, a coupon: the message list fetches them (handed over once, new) and keeps them on the device
        List<Remind> reminds = ResponseParser.parseReminds(text(ApiClient.getRestAdapter().create(RemindApi.class).getReminds(student.token)));
        assertEquals(6, reminds.size());
        assertEquals(Remind.COUPON, reminds.get(0).op_type);
        assertTrue(reminds.get(0).isnew);
        // A second fetch returns nothing, since reminds are handed over once; the screens
        // therefore read the copies saved to the device database on the next line.
        assertTrue(ResponseParser.parseReminds(text(ApiClient.getRestAdapter().create(RemindApi.class).getReminds(student.token))).isEmpty());
        DbUtils.create(new AmigoMediaDbConfig(app)).saveAll(reminds);

        // Three service reminds: the order's own quotation and the two quotations of the Visa
        // request.
        RecyclerView services = reminds(student, Remind.YUYUE, 3);
        clickRow(services, 1);
        // Row 1 must open the request's detail, passing its id as a long in RECEIVE_BEAN_EXTRA;
        // scr is the screen the reminds call just built.
        assertEquals(Long.parseLong(request), shadowOf(scr).getNextStartedActivity().getLongExtra(ServiceDetailActivity.RECEIVE_BEAN_EXTRA, 0));
        // Two order reminds, one for each of the two state changes made above.
        RecyclerView orders = reminds(student, Remind.ORDER, 2);
        clickRow(orders, 0);
        Intent opened = shadowOf(scr).getNextStartedActivity();
        assertEquals(StudentServiceOrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Long.parseLong(order), opened.getLongExtra("order_bean", 0));
        clickRow(reminds(student, Remind.COUPON, 1), 0);
        assertEquals(CuoponListActivity.class.getName(), shadowOf(scr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponsExchangedThenAnOrderPaidWithOneUnpaidUntilTheBillingServiceSaysSo() throws Exception {
        User student = signIn("Student");
        String order = order("Ms Lin", 300);

        // the coupons screen as home opens it: codes are exchanged
        CuoponListActivity coupons = fromHome(student, R.id.coupons_item, CuoponListActivity.class).get();
        RecyclerView couponRows = coupons.findViewById(R.id.recyclerview_coupons);
        // An empty code is refused on the device with the coupon-number toast, before any server
        // call.
        exchange(coupons, "");
        assertEquals(coupons.getString(R.string.coupon_num_error), ShadowToast.getTextOfLatestToast());
        exchange(coupons, "NOPE1");
        TestServer.idleUntil(() -> "no coupon has this code".equals(ShadowToast.getTextOfLatestToast()));
        exchange(coupons, "AMIGO10");
        // A valid code adds a row: 1 to 2, and then 3 for the next code, so the server accepts the
        // code in lowercase.
        TestServer.idleUntil(() -> couponRows.getAdapter().getItemCount() == 2);
        exchange(coupons, "amigo50");
        TestServer.idleUntil(() -> couponRows.getAdapter().getItemCount() == 3);
        exchange(coupons, "AMIGO10");
        // Exchanging a code already held is refused by the server with its own message.
        TestServer.idleUntil(() -> "you already have this coupon".equals(ShadowToast.getTextOfLatestToast()));
        clickRow(couponRows, 2);
        assertEquals(CoupExplainActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());

        // the order's detail opens the payment with the best coupon chosen
        ActivityController<StudentServiceOrderDetailActivity> detail = Robolectric.buildActivity(StudentServiceOrderDetailActivity.class,
                new Intent(app, StudentServiceOrderDetailActivity.class).putExtra("order_bean", Long.parseLong(order))).setup();
        Button action = detail.get().findViewById(R.id.button_order_action);
        TestServer.idleUntil(() -> action.getText().toString().equals(detail.get().getString(R.string.pay_order_label)));
        action.performClick();
        ActivityController<PamyentActivity> payment = open(detail.get(), PamyentActivity.class);
        PamyentActivity pay = payment.get();
        // The best coupon is chosen by default: 300 − 50 = 250.
        TestServer.idleUntil(() -> "￥250".equals(text(pay, R.id.textview_sub_price)));
        assertEquals("￥50", text(pay, R.id.textview_coupon_price));
        // The WeChat payment row is hidden on this payment screen.
        assertEquals(View.GONE, pay.findViewById(R.id.frame_weixin).getVisibility());

        // another coupon chosen from the list
        pay.findViewById(R.id.frame_coupon).performClick();
        ActivityController<CuoponListActivity> choice = open(pay, CuoponListActivity.class);
        RecyclerView choices = choice.get().findViewById(R.id.recyclerview_coupons);
        // Four coupons are expected in the list opened from the payment screen.
        TestServer.idleUntil(() -> choices.getAdapter().getItemCount() == 4);
        // Row 2 takes 10 off: 300 − 10 = 290, and choosing it closes the list.
        clickRow(choices, 2);
        assertTrue(choice.get().isFinishing());
        TestServer.idleUntil(() -> "￥290".equals(text(pay, R.id.textview_sub_price)));

        // Alipay answers unpaid: the order waits for payment still
        pay.findViewById(R.id.button_pay).performClick();
        // Without a prepared answer, the payment call reports no payment; the order keeps status 1
        // and the screen stays open.
        TestServer.idleUntil(() -> "payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, data(orders().getOrderDetail(student.token, Long.parseLong(order), 0)).path("status").asInt());
        assertFalse(pay.isFinishing());

        // paid: the billing service tells the server, the order waits for the service
        PayTask.answerNextPay("resultStatus={9000};memo={};result={}", orderInfo -> {
            // The callback gets the order string the app sends and reports the trade number as
            // paid only if the total is 290, so the price the screen showed is the price sent.
            Matcher trade = Pattern.compile("out_trade_no=\"(\\w+)\"&.*total_fee=\"290\"").matcher(orderInfo);
            if (trade.find()) ServiceApis.billingPaid(trade.group(1));
        });
        pay.findViewById(R.id.button_pay).performClick();
        TestServer.idleUntil(() -> pay.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()));
        TestServer.idleUntil(pay::isFinishing);
        TestServer.idleUntil(() -> "waiting for service".equals(text(detail.get(), R.id.textview_order_status)));
        // Entry 1 of the coupon list must report status 2 after the payment.
        assertEquals(2, data(ApiClient.getRestAdapter().create(CouponApi.class).getCoupons(student.token, "")).path(1).path("status").asInt());
    }

    @Test
    public void studyServiceFormAndTheRetryFormsRefuseWhatIsMissing() throws Exception {
        signIn("Student");
        CreateStudyServiceActivity study = Robolectric.buildActivity(CreateStudyServiceActivity.class).setup().get();
        // Date, time and sex are filled in, so the missing subject alone makes the form
        // incomplete.
        pickDateTimeAndSex(study);
        // no subject: refused
        shadowOf(study).clickMenuItem(R.id.menu_complete);
        assertEquals(study.getString(R.string.service_form_incomplete_alert), ShadowToast.getTextOfLatestToast());
        study.findViewById(R.id.frame_subject).performClick();
        answer(study, SelecedSubjectListActivity.class, subjects -> {
            ExpandableListView list = subjects.findViewById(R.id.listview_service);
            TestServer.idleUntil(() -> list.getExpandableListAdapter() != null);
            // Group 1 of the study subjects is expected to be named Visa; its first child is
            // picked.
            assertEquals("Visa", ((ServiceBean) list.getExpandableListAdapter().getGroup(1)).name);
            clickChild(list, 1, 0);
            shadowOf(subjects).clickMenuItem(R.id.confrim_menu);
        });
        shadowOf(study).clickMenuItem(R.id.menu_complete);
        positive();
        // The sent dialog's text must equal the sent-dialog resource formatted with an empty
        // argument.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(study.getString(R.string.dialog_service_sent, "")));
        JsonNode sent = data(service().getServices(UserSession.getToken(app), "s", "")).path("list").path(0);
        // This request is expected to be sent with type 2 and topic id 211.
        assertEquals(2, sent.path("type").asInt());
        assertEquals("211", sent.path("topics").path(0).path("id").asText());

        // a request sent again: its subjects and notes are filled in; a school service needs a university
        ReservationService retry = ResponseParser.toBean(data(service().getService(UserSession.getToken(app), sent.path("id").asText())),
                ReservationService.class);
        // The retry form gets the request read back from the server as the retry_service_bean
        // extra.
        ModifyStudyServiceActivity again = Robolectric.buildActivity(ModifyStudyServiceActivity.class,
                new Intent(app, ModifyStudyServiceActivity.class).putExtra("retry_service_bean", retry)).setup().get();
        assertEquals(again.getString(R.string.selected_subject_count_label, 1), text(again, R.id.textview_subject));
        // Filled with one subject but no date or time picked, the retry form is still refused as
        // incomplete.
        shadowOf(again).clickMenuItem(R.id.menu_complete);
        assertEquals(again.getString(R.string.service_form_incomplete_alert), ShadowToast.getTextOfLatestToast());
        ReservationService schoolRetry = ResponseParser.toBean(data(service().getService(UserSession.getToken(app), request("Exams"))),
                ReservationService.class);
        // Clearing the school makes the university the missing field once date, time and sex are
        // filled in.
        schoolRetry.school = null;
        ModifyServiceActivity school = Robolectric.buildActivity(ModifyServiceActivity.class,
                new Intent(app, ModifyServiceActivity.class).putExtra("retry_service_bean", schoolRetry)).setup().get();
        assertEquals("Exams", text(school, R.id.textview_detail));
        pickDateTimeAndSex(school);
        // Clearing the toasts makes sure the toast checked next comes from this click.
        ShadowToast.reset();
        shadowOf(school).clickMenuItem(R.id.menu_complete);
        assertEquals(school.getString(R.string.service_form_incomplete_alert), ShadowToast.getTextOfLatestToast());
        University melbourne = new University();
        melbourne.id = 1;
        melbourne.ename = "University of Melbourne";
        school.findViewById(R.id.frame_university).performClick();
        Intent picker = shadowOf(school).getNextStartedActivity();
        assertEquals(StudentUniversityListActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is passed back directly; the screen shows the university's ename.
        shadowOf(school).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_university", melbourne));
        assertEquals("University of Melbourne", text(school, R.id.textview_university));
        shadowOf(school).clickMenuItem(R.id.menu_complete);
        positive();
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()
                .equals(school.getString(R.string.push_service_success_text)));
    }

    @Test
    public void aCouponThatCoversThePricePaysAndWeChatsWordAloneDoesNot() throws Exception {
        User student = signIn("Student");
        String covered = order("Ms Lin", 300), other = order("Mr Wang", 200);
        ServiceApis.grantCoupon(student.uid, "WELCOME500");
        // The payment screen gets the order's detail read from the server, as the order screen
        // passes it.
        PamyentActivity pay = Robolectric.buildActivity(PamyentActivity.class, new Intent(app, PamyentActivity.class)
                .putExtra(PamyentActivity.ORDER_DETAIL_KEY, detailOf(student, covered))).setup().get();
        // WELCOME500 covers more than the 300 price, so the amount due is 0 and the
        // payment-service option is disabled.
        TestServer.idleUntil(() -> "￥0".equals(text(pay, R.id.textview_sub_price)));
        assertFalse(pay.findViewById(R.id.radio_alipay).isEnabled());
        // The count of orders sent to PayTask before the click; it must stay the same, as paying 0
        // needs no call to the payment service.
        int sent = PayTask.paidOrders.size();
        pay.findViewById(R.id.button_pay).performClick();
        TestServer.idleUntil(pay::isFinishing);
        assertEquals(sent, PayTask.paidOrders.size());
        // The covered order is expected to reach status 2.
        assertEquals(2, data(orders().getOrderDetail(student.token, Long.parseLong(covered), 0)).path("status").asInt());

        // the used coupon is no longer offered, nor can it be chosen
        PamyentActivity next = Robolectric.buildActivity(PamyentActivity.class, new Intent(app, PamyentActivity.class)
                .putExtra(PamyentActivity.ORDER_DETAIL_KEY, detailOf(student, other))).setup().get();
        TestServer.idleUntil(() -> "￥200".equals(text(next, R.id.textview_sub_price)));
        next.findViewById(R.id.frame_coupon).performClick();
        ActivityController<CuoponListActivity> choice = open(next, CuoponListActivity.class);
        RecyclerView choices = choice.get().findViewById(R.id.recyclerview_coupons);
        // Three coupons are listed for the second order; row 1, the one used above, cannot be
        // chosen, so the list stays open.
        TestServer.idleUntil(() -> choices.getAdapter().getItemCount() == 3);
        clickRow(choices, 1);
        assertFalse(choice.get().isFinishing());

        // WeChat's answers: cancelled, and paid while the server knows of no payment
        ActivityController<WXPayEntryActivity> wx = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtra(WXAPIFactory.COMMAND_TYPE, 5)).setup();
        assertEquals(wx.get().getString(R.string.cancel_wx_pay), ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(app, WXPayEntryActivity.class)
                .putExtra(WXAPIFactory.COMMAND_TYPE, 5).putExtra(WXAPIFactory.RESP_ERR_CODE, 0)).setup();
        TestServer.idleUntil(() -> next.getString(R.string.order_unpaid_alert).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(next.isFinishing());
    }

    // ---- helpers ----

    /** The other version's home, its user tab once it shows the student, and the screen that a row of it opens. */
    private <A extends Activity> ActivityController<A> fromHome(User student, int row, Class<A> screen) {
        // Page 3 of the home pager is the user tab; its rows exist only after the signed-in user's
        // name appears there.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        TestServer.idleUntil(() -> home.findViewById(R.id.user_name) != null && student.uname.equals(text(home, R.id.user_name)));
        home.findViewById(row).performClick();
        return open(home, screen);
    }

    /** An order's detail as the order screen hands it to the payment. */
    private static OrderDetail detailOf(User student, String order) {
        // Reads the order through the same interface the app uses and converts it into the bean
        // the payment screen expects.
        return ResponseParser.toBean(data(orders().getOrderDetail(student.token, Long.parseLong(order), 0)), OrderDetail.class);
    }

    private static void exchange(CuoponListActivity coupons, String code) {
        // Clearing the toasts first means a later check of the latest toast sees only this
        // exchange's toast.
        ShadowToast.reset();
        ((EditText) coupons.findViewById(R.id.edit_exchange_num)).setText(code);
        coupons.findViewById(R.id.button_exchange).performClick();
    }

    /**
     * The remind screen built by the last reminds call; tests read the intents it started, so
     * reminds must run before each such read.
     */
    private Activity scr;

    /** The remind screen of a kind, as the message list opens it, once it lists count reminds. */
    private RecyclerView reminds(User student, int type, int count) {
        // The screen lists what was saved to the device database for this uid and kind, so the
        // reminds must be saved before this call.
        scr = Robolectric.buildActivity(StudentRemindDetailListActivity.class, new Intent(app, StudentRemindDetailListActivity.class)
                .putExtra("arg_uid", student.uid).putExtra("arg_type", type)).setup().get();
        RecyclerView list = scr.findViewById(R.id.recyclerview_reminds);
        TestServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static String text(rx.Observable<retrofit.client.Response> call) {
        // Gives the reply body unparsed after parseResponse; toBlocking().single() waits, and an
        // error from the call is rethrown here.
        return call.flatMap(ApiClient.parseResponse()).toBlocking().single();
    }

    /** An order of the signed-in student: a request, a consultant's quotation of the price, the plan taken. */
    private String order(String consultant, int price) {
        // Each call makes a new request and signs up a new consultant account, so reusing a name
        // gives distinct accounts; the order is made from the quotation and its id is returned as
        // text.
        String request = request("Exams");
        String quotation = ServiceApis.quote(request, TestServer.signUp(consultant).getUid(), price, "2030-03-01 09:00", "Two lessons");
        return data(service().createOrder(UserSession.getToken(app), quotation)).path("id").asText();
    }

    /** The order list of a tab of the order screen. */
    private static RecyclerView ordersOfTab(ViewPager pager, int tab) {
        // Pages are created and bound to their tab in the background; the wait ends when a page
        // shows the tab, as a string such as "2", and has its callbacks set.
        TestServer.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                StudentOrderListContainer page = (StudentOrderListContainer) pager.getChildAt(i);
                if (page.getTabStatus().equals("" + tab) && page.getCallbacks() != null) return true;
            }
            return false;
        });
        // The wait above found such a page, so this scan returns once it reaches that page.
        for (int i = 0; ; i++) {
            StudentOrderListContainer page = (StudentOrderListContainer) pager.getChildAt(i);
            if (page.getTabStatus().equals("" + tab)) return page.findViewById(R.id.recyclerview_order_list);
        }
    }

    /** A service request of the signed-in student, sent as the form sends it; gives its id. */
    private String request(String notes) {
        // The fields are fixed, and only the notes differ from one request to the next.
        return data(service().create(UserSession.getToken(app), "101,102", 1, "2030-03-01", "2030-03-05", "09:00", "11:00", 1, notes,
                "Student", 1, "", 20, "2030-03-01 09:00/2030-03-01 11:00", "0")).path("id").asText();
    }

    private static OrderApi orders() {
        return ApiClient.getRestAdapter().create(OrderApi.class);
    }

    /** The message of the server's refusal of a call. */
    private static String refusal(rx.Observable<retrofit.client.Response> call) {
        // data throws AppException when the server refuses, and its message is returned; a call
        // that succeeds fails the test.
        try {
            data(call);
        } catch (AppException e) {
            return e.getMessage();
        }
        throw new AssertionError("not refused");
    }

    private static void clickRow(RecyclerView list, int position) {
        // View holders exist only for rows laid out on screen, so the list scrolls first and waits
        // until the row exists.
        list.scrollToPosition(position);
        TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Starts the screen that caller opened last, as Android does. */
    private static <A extends Activity> ActivityController<A> open(Activity caller, Class<A> screen) {
        // Takes the last started intent, checks that it targets the expected screen, and starts
        // that screen from the same intent, so its extras arrive as sent.
        Intent opened = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup();
    }

    private static ServiceApi service() {
        return ApiClient.getRestAdapter().create(ServiceApi.class);
    }

    /** The data of a call of the app's REST interfaces, once checked as the app checks it. */
    private static JsonNode data(rx.Observable<retrofit.client.Response> call) {
        // Unwraps the reply body into the payload node; a refusal surfaces as the AppException
        // that refusal catches.
        return ResponseParser.data(call.flatMap(ApiClient.parseResponse()).toBlocking().single());
    }

    /** Signs up and signs in as the old sign-in does (login/login), keeping the session the old screens read. */
    private User signIn(String name) throws Exception {
        // Eight characters of a random UUID give each test its own login, so sign-ups never
        // collide.
        String login = "s" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        TestServer.signUp(name, login);
        String json = ApiClient.getRestAdapter().create(AccountApi.class).login(login, "secret1", "1", "", "")
                .flatMap(ApiClient.parseResponse()).toBlocking().single();
        // Only the user node of the reply becomes the bean; its token is what the other calls
        // send.
        User user = ResponseParser.toBean(JSON.readTree(json).path("user"), User.class);
        UserSession.saveUser(app, user);
        return user;
    }

    /** A consultant as the consultant's screen hands it on: an account at the University of Melbourne. */
    private static User consultant(String name) {
        User consultant = new User();
        // Only the uid comes from the server; the name and university are set by hand, and
        // university id 1 is what the form is expected to show.
        consultant.uid = TestServer.signUp(name).getUid();
        consultant.uname = name;
        consultant.university = new University();
        consultant.university.id = 1;
        consultant.university.ename = "University of Melbourne";
        consultant.university.cname = "墨尔本大学";
        return consultant;
    }

    private static String text(Activity activity, int id) {
        // Reads the text of a view that must be a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the positive button of the dialog shown last. */
    private static void positive() {
        // The latest dialog must be a MaterialDialog and showing, or the test fails here.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.idleUntil(() -> true);
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // Child positions are turned into flat list positions; setSelection scrolls to the row,
        // and getChildAt counts from the first visible row, hence the offset.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(position);
        TestServer.idleUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /**
     * Starts the screen that caller opened last as Android does, lets act use it, and hands its
     * result back to caller.
     */
    /** A form's date and time taken as offered, and the first sex of the list. */
    private static void pickDateTimeAndSex(Activity form) {
        // Each picker dialog is accepted as offered, and the sex list's position 0 is taken.
        form.findViewById(R.id.frame_date).performClick();
        positive();
        form.findViewById(R.id.frame_time).performClick();
        positive();
        form.findViewById(R.id.frame_initiator_sex).performClick();
        answer(form, ListDatasActivity.class, sex -> {
            ListView list = sex.findViewById(R.id.listview_datas);
            list.performItemClick(list.getChildAt(0), 0, 0);
        });
    }

        /**
         * Runs the screen the caller opened last: act drives it, the helper waits for it to
         * finish, then passes its result code and intent back to the caller and destroys the
         * screen. When no intent-for-result is pending, the caller used a plain start and is given
         * no result. The expected class is checked first, so a wrong screen fails before act runs.
         */
        private static <A extends Activity> void answer(Activity caller, Class<A> screen, Consumer<A> act) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Intent opened = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(screen, opened).setup();
        act.accept(controller.get());
        TestServer.idleUntil(controller.get()::isFinishing);
        if (started != null) {
            shadowOf(caller).receiveResult(opened, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        }
        controller.pause().stop().destroy();
        TestServer.idleUntil(() -> true);
    }
}
