package com.tencent.openqq;

import android.app.Application;

/**
 * Stand-in for the Tencent IM SDK's IMBaseApplication (not served by any registry): the
 * Application base class that the SDK's apps extend. The SDK's own set-up is done by the IM
 * stand-in (TIMManager.init), so this is a plain Application.
 */
public class IMBaseApplication extends Application {
}
