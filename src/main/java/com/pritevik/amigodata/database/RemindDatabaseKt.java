/*
 * Static accessor that checks the context is non-null and returns the shared RemindDatabase,
 * passing the application context on to Companion.getDatabase.
 */
package com.pritevik.amigodata.database;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class RemindDatabaseKt {

    public static final RemindDatabase getRemindDatabase(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
        return RemindDatabase.companion.getDatabase(context.getApplicationContext());
    }
}
