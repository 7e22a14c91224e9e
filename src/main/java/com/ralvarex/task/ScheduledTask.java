package com.ralvarex.task;

import android.content.Intent;

/**
 * A job that runs again every few hours: it keeps its last and next run times, does its work in
 * runUpdate, and names the service intent that runs it (TaskManager runs the tasks).
 */
public abstract class ScheduledTask {

    /** Hours between two runs; also the task's type in the service intent. */
    public abstract int getIntervalHours();

    /** Stores now as the last run and now plus the interval as the next run. */
    public abstract void recordScheduleTimes();

    /** The next run time in milliseconds since the epoch. */
    public abstract long getNextRunTime();

    /** Does the task's work; true when it was started. */
    public abstract boolean runUpdate();

    /** The intent that asks the service to run this task. */
    public abstract Intent createServiceIntent();
}
