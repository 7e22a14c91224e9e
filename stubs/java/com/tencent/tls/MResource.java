/*
 * Stand-in for the Tencent TLS sign-in SDK's MResource (com.tencent.tls.MResource): finds the id of
 * an app resource by its type and name.
 */
package com.tencent.tls;

import android.content.Context;

public class MResource {
    /** The id of resource name of type className ("layout", "id", ...), 0 when there is none. */
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
