package com.zenvavex.base.common;

/**
 * Keys of the "app_system_preference" file; each is stored under its name().
 */
public enum PerefenceKey {
    first_run,
    username,
    password,
    ring_switch,
    vibrator_switch,
    home_pics_last_time,
    home_pics_next_time,
    home_pics_last_version,
    home_pics_show_num,
    school_condition_history,
    major_condition_history,
    update_download_id
}
