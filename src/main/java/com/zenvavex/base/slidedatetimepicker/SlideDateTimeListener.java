package com.zenvavex.base.slidedatetimepicker;

import java.util.Date;

/** Told the range chosen in a date or time picker dialog (start and end), or that it was cancelled. */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date start, Date end);

    public void onDateTimeCancel() {
    }
}
