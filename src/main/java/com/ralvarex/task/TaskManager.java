package com.ralvarex.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.pritevik.student.thread.HomePicsUpdateTask;

import java.util.Arrays;
import java.util.List;

/**
 * The app's scheduled tasks (the start pictures' update). A task's type is its interval in hours,
 * which its service intent carries: runTask(type) runs the tasks of that type that are due and
 * sets the alarm that sends their intent at their next run time; stopAll() cancels the alarms.
 */
public class TaskManager {

    private final Context context;
    private final List<ScheduledTask> tasks;

    private TaskManager(Context context) {
        this.context = context.getApplicationContext();
        tasks = Arrays.<ScheduledTask>asList(new HomePicsUpdateTask(this.context));
    }

    public static TaskManager getInstance(Context context) {
        return new TaskManager(context);
    }

    public void runTask(int type) {
        for (ScheduledTask task : tasks) {
            if (task.getIntervalHours() != type) {
                continue;
            }
            if (System.currentTimeMillis() >= task.getNextRunTime()) {
                task.runUpdate();
            }
            alarms().set(AlarmManager.RTC, task.getNextRunTime(), alarm(task));
        }
    }

    public void stopAll() {
        for (ScheduledTask task : tasks) {
            alarms().cancel(alarm(task));
        }
    }

    private AlarmManager alarms() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent alarm(ScheduledTask task) {
        return PendingIntent.getService(context, task.getIntervalHours(), task.createServiceIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
