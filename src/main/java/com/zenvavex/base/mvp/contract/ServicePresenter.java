/*
 * Serves the student's reservation screens: each public method sends one ServiceApi call through
 * send(), parses the data part of the response with ResponseParser and hands the result to
 * attached views of the matching kind, while a failure message goes to those views through
 * showError. Where a screen concerns one reservation or subject type, delivery is filtered by its
 * id or type. The first page of the list, each fetched reservation and each type's subjects are
 * written to CacheManager on success, and onViewAttached reads them back so a screen shows the
 * stored copy before fresh data arrives.
 */
package com.zenvavex.base.mvp.contract;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.JsonNode;
import com.pritevik.student.account.UserSession;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ServiceApi;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.bean.ReservationService;
import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.bean.ServiceQuotation;
import com.zenvavex.base.bean.ServiceSubject;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.controller.service.CreateServiceUi;
import com.zenvavex.base.controller.service.QuotationUi;
import com.zenvavex.base.controller.service.ServiceUiCallbacks;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;
import com.zenvavex.base.presenter.service.AddSubjectView;
import com.zenvavex.base.presenter.service.CreateServiceView;

import java.util.List;

import rx.functions.Action1;

import static com.zenvavex.base.api.ApiCalls.message;
import static com.zenvavex.base.api.ApiCalls.send;

/**
 * The student's reservations (ServiceApi): the list, a reservation and its quotations, cancelling
 * it, the order made from a quotation, the subjects to choose from (adding and deleting the
 * user's own) and sending a new reservation. The first page of the list, each reservation and the
 * subjects of each type are kept in CacheManager and shown first when a screen attaches.
 */
public class ServicePresenter extends BasePresenter implements ServiceUiCallbacks {

    private final Context context;

    public ServicePresenter(Context context) {
        super(ServiceListView.class, ServiceDetailView.class, ServiceCancelView.class, SelectSubjectView.class,
                SubjectDeleteView.class, AddSubjectView.class, CreateServiceView.class, CreateServiceUi.class, QuotationUi.class);
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onViewAttached(MvpView<?> view) {
        if (view instanceof ServiceListView) {
            // A stored first page is shown through onServicesLoaded; with nothing stored the
            // screen is told null, and no fetch starts here.
            String json = CacheManager.getInstance().get(servicesKey());
            ((ServiceListView) view).onServicesLoaded(json == null ? null
                    : ResponseParser.toList(ResponseParser.data(json).path("list"), ReservationService.class));
        }
        if (view instanceof ServiceDetailView) {
            ServiceDetailView detail = (ServiceDetailView) view;
            // The key holds the screen's own id, so each reservation screen sees only its stored
            // copy.
            String json = CacheManager.getInstance().get(serviceKey(detail.getServiceId()));
            detail.onReservationRefreshed(json == null ? null : ResponseParser.toBean(ResponseParser.data(json), ReservationService.class));
        }
        if (view instanceof SelectSubjectView) {
            int type = ((SelectSubjectView) view).getArgType();
            String json = CacheManager.getInstance().get(subjectsKey(type));
            ((SelectSubjectView) view).onSubjectsLoaded(json == null ? null : ResponseParser.toList(ResponseParser.data(json), ServiceBean.class));
            // A refresh starts only when a stored list was shown, so its result arrives as
            // onSubjectsUpdated; with nothing stored the screen gets null and no fetch starts
            // here.
            if (json != null) loadSubjects(UserSession.getToken(context), type, true);
        }
    }

    // ---- reservations ----

    /** The page of the role's reservations after the cursor last ("" for the first, which is also stored). */
    public void loadServices(String token, String role, final String last) {
        send(api().getServices(token, role, last), json -> {
            // Only the page asked for with a null or empty cursor is stored, so the cache holds
            // the list's start.
            if (TextUtils.isEmpty(last)) CacheManager.getInstance().put(servicesKey(), json);
            JsonNode data = ResponseParser.data(json);
            List<ReservationService> services = ResponseParser.toList(data.path("list"), ReservationService.class);
            // Every page, the first included, goes to onMoreServicesLoaded with the next cursor;
            // asText("") gives "" when the response has no last field.
            for (ServiceListView view : views(ServiceListView.class)) view.onMoreServicesLoaded(services, data.path("last").asText(""));
        }, showError(ServiceListView.class, ServiceListView::showError));
    }

    /** The reservation id, fetched and stored. */
    public void loadReservation(String token, final String id) {
        send(api().getService(token, id), json -> {
            // Stored under the requested id before delivery, so a detail screen attached later
            // starts from this copy.
            CacheManager.getInstance().put(serviceKey(id), json);
            ReservationService reservation = ResponseParser.toBean(ResponseParser.data(json), ReservationService.class);
            for (ServiceDetailView view : views(ServiceDetailView.class)) {
                // Only screens showing this id are told; errors, though, go to every attached
                // detail screen.
                if (id.equals(view.getServiceId())) view.onReservationLoaded(reservation);
            }
        }, showError(ServiceDetailView.class, ServiceDetailView::showError));
    }

    public void loadQuotations(String token, final long serviceId) {
        send(api().getQuotations(token, serviceId), json -> {
            List<ServiceQuotation> quotations = ResponseParser.toList(ResponseParser.data(json), ServiceQuotation.class);
            for (ServiceDetailView view : views(ServiceDetailView.class)) {
                // The numeric id is compared as text: serviceId 42 matches a screen whose
                // getServiceId() is "42".
                if (String.valueOf(serviceId).equals(view.getServiceId())) view.onQuotationsLoaded(quotations);
            }
        }, showError(ServiceDetailView.class, ServiceDetailView::showError));
    }

    public void cancelService(String token, String id) {
        send(api().cancel(token, id), json -> {
            for (ServiceCancelView view : views(ServiceCancelView.class)) view.onCancelSuccess(message(json));
        }, showError(ServiceCancelView.class, ServiceCancelView::showError));
    }

    /** Takes the quotation: the order made from it goes to the quotation and reservation screens. */
    public void createOrder(String token, String quotationId) {
        // Both error actions are made up front so a failure reaches quotation screens and
        // reservation screens alike, as the success does.
        Action1<String> quotationError = showError(QuotationUi.class, QuotationUi::onRequestError);
        Action1<String> detailError = showError(ServiceDetailView.class, ServiceDetailView::showError);
        send(api().createOrder(token, quotationId), json -> {
            Order order = ResponseParser.toBean(ResponseParser.data(json), Order.class);
            for (QuotationUi view : views(QuotationUi.class)) view.onOrderCreated(order);
            for (ServiceDetailView view : views(ServiceDetailView.class)) view.onOrderCreated(order);
        }, message -> {
            quotationError.call(message);
            detailError.call(message);
        });
    }

    // ---- subjects ----

    /** The subjects of the type (stored); fresh ones go to onSubjectsUpdated, a first load to onSubjectsLoaded. */
    public void loadSubjects(String token, final int type, final boolean refresh) {
        send(api().getSubjects(token, type), json -> {
            // Stored per user and type, e.g. user 7 and type 2 under subjects_7_2, replacing what
            // onViewAttached shows next time.
            CacheManager.getInstance().put(subjectsKey(type), json);
            List<ServiceBean> subjects = ResponseParser.toList(ResponseParser.data(json), ServiceBean.class);
            for (SelectSubjectView view : views(SelectSubjectView.class)) {
                // Screens for other types are skipped; refresh only chooses which callback the
                // matching screens get.
                if (view.getArgType() != type) continue;
                if (refresh) view.onSubjectsUpdated(subjects);
                else view.onSubjectsLoaded(subjects);
            }
        }, showError(SelectSubjectView.class, SelectSubjectView::showError));
    }

    public void addSubject(String token, int type, String name) {
        send(api().addSubject(token, type, name), json -> {
            ServiceSubject subject = ResponseParser.toBean(ResponseParser.data(json), ServiceSubject.class);
            // The new subject is paired with the server's message; the stored subjects of its type
            // are left as they are.
            for (AddSubjectView view : views(AddSubjectView.class)) view.onSubjectSaved(new Pair<>(subject, message(json)));
        }, showError(AddSubjectView.class, AddSubjectView::showMessage));
    }

    public void deleteSubject(String token, long id) {
        send(api().deleteSubject(token, id), json -> {
            // Deleting does not touch the stored subjects either; a later loadSubjects replaces
            // them.
            for (SubjectDeleteView view : views(SubjectDeleteView.class)) view.onDeleteSuccess(message(json));
        }, showError(SubjectDeleteView.class, SubjectDeleteView::showError));
    }

    // ---- a new reservation ----

    @Override
    public void createService(String token, String subjectIds, int type, String startDate, String endDate, String startTime,
                              String endTime, long schoolId, String notes, String name, int sex, String city, int age,
                              String periods, String consultantUid) {
        // Both form kinds, CreateServiceView and CreateServiceUi, get the same created pair or the
        // same error message.
        Action1<String> formError = showError(CreateServiceView.class, CreateServiceView::showMessage);
        Action1<String> studyError = showError(CreateServiceUi.class, CreateServiceUi::onRequestError);
        send(api().create(token, subjectIds, type, startDate, endDate, startTime, endTime, schoolId, notes, name, sex,
                city, age, periods, consultantUid), json -> {
            Pair<ServiceBean, String> created = new Pair<>(ResponseParser.toBean(ResponseParser.data(json), ServiceBean.class), message(json));
            for (CreateServiceView view : views(CreateServiceView.class)) view.onSubmitSuccess(created);
            for (CreateServiceUi view : views(CreateServiceUi.class)) view.onServiceCreated(created);
        }, message -> {
            formError.call(message);
            studyError.call(message);
        });
    }

    // ---- helpers ----

    private static ServiceApi api() {
        // A new ServiceApi per call, from ApiClient's rest adapter.
        return ApiClient.getRestAdapter().create(ServiceApi.class);
    }

    private String servicesKey() {
        // The list key carries the signed-in user's id, so another user does not see this user's
        // stored first page.
        return "services_" + UserSession.getUserId(context);
    }

    private static String serviceKey(String id) {
        return "service_" + id;
    }

    private String subjectsKey(int type) {
        // Per user and per type, so each type's subject list is stored on its own.
        return "subjects_" + UserSession.getUserId(context) + "_" + type;
    }



}
