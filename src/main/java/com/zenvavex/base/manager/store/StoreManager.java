package com.zenvavex.base.manager.store;

import com.zenvavex.base.manager.BaseManager;

/**
 * Holds the application's work for what is written to storage.
 */
public class StoreManager extends BaseManager {
}
