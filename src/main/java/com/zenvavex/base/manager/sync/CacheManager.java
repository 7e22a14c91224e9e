package com.zenvavex.base.manager.sync;

import com.zenvavex.base.manager.BaseManager;

/**
 * Holds the application's work for cache refreshes.
 */
public class CacheManager extends BaseManager {
}
