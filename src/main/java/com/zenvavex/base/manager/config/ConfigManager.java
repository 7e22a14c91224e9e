package com.zenvavex.base.manager.config;

import com.zenvavex.base.manager.BaseManager;

/**
 * Holds the application's work for the app's settings.
 */
public class ConfigManager extends BaseManager {
}
