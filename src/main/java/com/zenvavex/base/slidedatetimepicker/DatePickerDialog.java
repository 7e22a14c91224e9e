/*
 * The constructor, run by CBuilder.build(), puts a titled start picker and end picker into the
 * custom view's picker_container, so the builder must have been given a customView layout holding
 * that id. setDefaultDate moves both pickers to one day. The button callbacks that build()
 * registers call onPositive or onNegative, which read the pickers as midnight dates and pass the
 * range, or the cancel, to the listener.
 */
package com.zenvavex.base.slidedatetimepicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.online.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to choose a range of days: a start and an end day (its custom view's container,
 * picker_container, gets a picker for each). The positive button keeps the range (an end before
 * the start becomes the start) and tells the listener; getStartDate/getEndDate are null until then.
 */
public class DatePickerDialog extends MaterialDialog {

    private final DatePicker startPicker;
    private final DatePicker endPicker;
    private final SlideDateTimeListener listener;
    /**
     * Set only by onPositive, so both stay null after a cancel.
     */
    private Date startDate;
    private Date endDate;

    protected DatePickerDialog(CBuilder builder) {
        super(builder);
        listener = builder.listener;
        // Both pickers go into the one container, the start picker first, each under its own
        // title, in the order addPicker is called.
        ViewGroup container = (ViewGroup) getCustomView().findViewById(R.id.picker_container);
        startPicker = addPicker(container, R.string.start_date_label);
        endPicker = addPicker(container, R.string.end_date_label);
    }

    private static DatePicker addPicker(ViewGroup container, int label) {
        Context context = container.getContext();
        TextView title = new TextView(context);
        title.setText(label);
        container.addView(title);
        DatePicker picker = new DatePicker(context);
        // Hides the calendar view and leaves the spinners.
        picker.setCalendarViewShown(false);
        container.addView(picker);
        return picker;
    }

    /** The day both pickers start on. */
    public void setDefaultDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        startPicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        endPicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days more than two days (172,800,000 ms) before the given time can't be picked: for 10
        // March at 15:00 the earliest time is 8 March at 15:00.
        startPicker.setMinDate(calendar.getTimeInMillis() - 2L * 24 * 3600 * 1000);
        endPicker.setMinDate(calendar.getTimeInMillis() - 2L * 24 * 3600 * 1000);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    void onPositive() {
        startDate = day(startPicker);
        Date end = day(endPicker);
        // An end before the start is raised to it: a start of 12 May and an end of 10 May give 12
        // May for both, as the same Date object.
        endDate = end.before(startDate) ? startDate : end;
        if (listener != null) listener.onDateTimeSet(startDate, endDate);
    }

    void onNegative() {
        if (listener != null) listener.onDateTimeCancel();
    }

    private static Date day(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so each result is local midnight and two picks of
        // the same day compare equal in onPositive.
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTime();
    }

    /** The builder: the dialog's look as MaterialDialog.Builder, and the listener told the range. */
    public static class CBuilder extends MaterialDialog.Builder {

        SlideDateTimeListener listener;

        public CBuilder(@NonNull Context context) {
            super(context);
        }

        /**
         * Each override only narrows the return type, so a chain of calls stays a CBuilder and
         * ends at this build().
         */
        @Override
        public CBuilder theme(@NonNull Theme theme) {
            super.theme(theme);
            return this;
        }

        @Override
        public CBuilder customView(int layoutRes, boolean wrapInScrollView) {
            super.customView(layoutRes, wrapInScrollView);
            return this;
        }

        @Override
        public CBuilder positiveText(int positiveRes) {
            super.positiveText(positiveRes);
            return this;
        }

        @Override
        public CBuilder negativeText(int negativeRes) {
            super.negativeText(negativeRes);
            return this;
        }

        public CBuilder dateSetListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public DatePickerDialog build() {
            // The callbacks are set on the builder before the dialog is made from it. The cast
            // holds because the dialog passed back is the one build() returns.
            onPositive((MaterialDialog dialog, DialogAction which) -> ((DatePickerDialog) dialog).onPositive());
            onNegative((MaterialDialog dialog, DialogAction which) -> ((DatePickerDialog) dialog).onNegative());
            return new DatePickerDialog(this);
        }
    }
}
