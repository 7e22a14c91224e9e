package com.zenvavex.base.manager.task;

import com.zenvavex.base.manager.BaseManager;

/**
 * Holds the application's work for background tasks.
 */
public class TaskManager extends BaseManager {
}
