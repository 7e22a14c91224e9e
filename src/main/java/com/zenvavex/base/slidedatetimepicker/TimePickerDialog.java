package com.zenvavex.base.slidedatetimepicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.online.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to choose a range of hours of the day: a start and an end time (its custom view's
 * container, picker_container, gets a picker for each; an end before the start is on the next
 * day). The positive button keeps them (today's date at that time, the end on tomorrow's when it
 * is before the start) and tells the listener; getStartTime/getEndTime are null until then.
 */
public class TimePickerDialog extends MaterialDialog {

    private final TimePicker startPicker;
    private final TimePicker endPicker;
    private final SlideDateTimeListener listener;
    private Date startTime;
    private Date endTime;

    protected TimePickerDialog(CBuilder builder) {
        super(builder);
        listener = builder.listener;
        ViewGroup container = (ViewGroup) getCustomView().findViewById(R.id.picker_container);
        startPicker = addPicker(container, R.string.start_time_label);
        endPicker = addPicker(container, R.string.end_time_label);
    }

    private static TimePicker addPicker(ViewGroup container, int label) {
        Context context = container.getContext();
        TextView title = new TextView(context);
        title.setText(label);
        container.addView(title);
        TimePicker picker = new TimePicker(context);
        picker.setIs24HourView(true);
        container.addView(picker);
        return picker;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    void onPositive() {
        startTime = time(startPicker);
        endTime = time(endPicker);
        if (endTime.before(startTime)) {
            Calendar next = Calendar.getInstance();
            next.setTime(endTime);
            next.add(Calendar.DAY_OF_MONTH, 1);
            endTime = next.getTime();
        }
        if (listener != null) listener.onDateTimeSet(startTime, endTime);
    }

    void onNegative() {
        if (listener != null) listener.onDateTimeCancel();
    }

    @SuppressWarnings("deprecation")
    private static Date time(TimePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The builder: the dialog's look as MaterialDialog.Builder, and the listener told the range. */
    public static class CBuilder extends MaterialDialog.Builder {

        SlideDateTimeListener listener;

        public CBuilder(@NonNull Context context) {
            super(context);
        }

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
        public TimePickerDialog build() {
            onPositive((MaterialDialog dialog, DialogAction which) -> ((TimePickerDialog) dialog).onPositive());
            onNegative((MaterialDialog dialog, DialogAction which) -> ((TimePickerDialog) dialog).onNegative());
            return new TimePickerDialog(this);
        }
    }
}
