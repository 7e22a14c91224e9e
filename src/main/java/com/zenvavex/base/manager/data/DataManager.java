package com.zenvavex.base.manager.data;

import com.zenvavex.base.manager.BaseManager;

/**
 * Holds the application's work for data loading.
 */
public class DataManager extends BaseManager {
}
