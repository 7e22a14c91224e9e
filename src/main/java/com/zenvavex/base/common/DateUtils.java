package com.zenvavex.base.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The dates and times of a reservation: the day and hour the student picks (device time) as the
 * server keeps them (UTC), a time shown in a university's time zone, and a service time from the
 * server shown in device time.
 */
public final class DateUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "HH:mm";

    private DateUtils() {
    }

    /** The day of date at the hour of time (device time), as a UTC day "yyyy-MM-dd". */
    public static String formatUtcDate(Date date, Date time) {
        return format(at(date, time), DAY, TimeZone.getTimeZone("UTC"));
    }

    /** The hour of time (device time, today) as a UTC "HH:mm". */
    public static String formatUtcTime(Date time) {
        return format(time, TIME, TimeZone.getTimeZone("UTC"));
    }

    /** The hour of time as "HH:mm" in device time. */
    public static String formatTime(Date time) {
        return format(time, TIME, TimeZone.getDefault());
    }

    /** A device-time "HH:mm" (today) as "HH:mm" in the time zone hoursFromUtc (a university's timezone). */
    public static String convertTimeZone(String time, long hoursFromUtc) {
        try {
            SimpleDateFormat local = new SimpleDateFormat(DAY + " " + TIME, Locale.US);
            Date at = local.parse(format(new Date(), DAY, TimeZone.getDefault()) + " " + time);
            TimeZone zone = TimeZone.getTimeZone("UTC");
            zone.setRawOffset((int) (hoursFromUtc * 3600 * 1000));
            return format(at, TIME, zone);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * Each day from startDate to endDate, from startTime to endTime (an end before the start is on
     * the next day), as UTC periods "yyyy-MM-dd HH:mm/yyyy-MM-dd HH:mm".
     */
    public static ArrayList<String> buildUtcPeriods(Date startDate, Date endDate, Date startTime, Date endTime) {
        ArrayList<String> periods = new ArrayList<>();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar day = Calendar.getInstance();
        day.setTime(at(startDate, startTime));
        Date last = at(endDate, startTime);
        while (!day.getTime().after(last)) {
            Date start = day.getTime();
            Date end = at(start, endTime);
            if (!end.after(start)) end = new Date(end.getTime() + 24L * 3600 * 1000);
            periods.add(format(start, DAY + " " + TIME, utc) + "/" + format(end, DAY + " " + TIME, utc));
            day.add(Calendar.DATE, 1);
        }
        return periods;
    }

    /** A service time from the server (UTC "yyyy-MM-dd HH:mm", or seconds since 1970) in device time; else as given. */
    public static String formatServiceTime(String serviceTime) {
        if (serviceTime == null) return "";
        try {
            Date at = serviceTime.matches("\\d+") ? new Date(Long.parseLong(serviceTime) * 1000) : parseUtc(serviceTime);
            return format(at, DAY + " " + TIME, TimeZone.getDefault());
        } catch (ParseException e) {
            return serviceTime;
        }
    }

    private static Date parseUtc(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DAY + " " + TIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }

    /** The day of date at the hour and minute of time, in device time. */
    private static Date at(Date date, Date time) {
        Calendar hour = Calendar.getInstance();
        hour.setTime(time);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, hour.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, hour.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    private static String format(Date date, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(date);
    }
}
