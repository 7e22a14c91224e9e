// Stand-in for the Facebook SDK (a plain stand-in, see GUIDE.md): there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
