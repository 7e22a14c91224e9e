package com.zenvavex.base.manager.sync;

import com.zenvavex.base.manager.BaseManager;

/**
 * Holds the application's work for synchronisation with the server.
 */
public class SyncManager extends BaseManager {
}
