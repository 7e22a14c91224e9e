/*
 * Serves as a base for classes that need an Android Context, and holds the shared action-name
 * prefix. The static block sets the prefix before building networkErrorAction from it. The
 * Companion's getter returns the same static prefix.
 */
package com.pritevik.amigodata.repository;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ActionBase {

    public static final Companion companion;
    private static String actionPrefix = "com.pritevik.actions.";
    private static final String networkErrorAction;
    private final Context context;
    static {
        Companion c = new Companion(null);
        actionPrefix = "com.pritevik.actions.";
        companion = c;
        // Runs after the prefix field is set, so this is "com.pritevik.actions.network_error".
        networkErrorAction = c.getActionPrefix() + "network_error";
    }

    public ActionBase(Context context) {
        super();
        // Throws for a null context, so getContext never returns null.
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    public static final String getActionPrefix() {
        return actionPrefix;
    }

    public final Context getContext() {
        return this.context;
    }

    public static final class Companion {
        private Companion(){
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Delegates to the static getter, so both access paths see the same value.
         */
        public final String getActionPrefix() {
            return ActionBase.getActionPrefix();
        }
    }

}
