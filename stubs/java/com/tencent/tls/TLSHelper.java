/*
 * Stand-in for the Tencent TLS sign-in SDK's TLSHelper (com.tencent.tls.TLSHelper): tells the user
 * what a TLS request came to.
 */
package com.tencent.tls;

import android.content.Context;
import android.widget.Toast;

import tencent.tls.platform.TLSErrInfo;

public class TLSHelper {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows why a request failed. */
    public static void notOK(Context context, TLSErrInfo errInfo) {
        showToast(context, errInfo.message);
    }
}
