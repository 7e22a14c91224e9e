package com.zenvavex.base.manager.service;

import com.zenvavex.base.manager.BaseManager;

/**
 * Holds the application's work for the services' (orders') work.
 */
public class ServiceManager extends BaseManager {
}
