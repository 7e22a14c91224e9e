package com.pritevik.amigodata.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import b.Pair;
import b.Unit;
import b.d.b.DefaultConstructorMarker;
import b.d.b.Intrinsics;

import org.jetbrains.anko.a.ManagedSQLiteOpenHelper;
import org.jetbrains.anko.a.a_2;
import org.jetbrains.anko.a.i;

public final class RemindDatabase extends ManagedSQLiteOpenHelper {

    public static final String tableName = "amigo_remind";
    private final ReplaceOnConflict conflictPolicy = new ReplaceOnConflict();

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private RemindDatabase getInstance() {
            return RemindDatabase.getInstance();
        }

        private void setInstance(RemindDatabase database) {
            RemindDatabase.setInstance(database);
        }

        // Lazily creates the single database instance bound to the application context.
        public final RemindDatabase getDatabase(Context ctx) {
            if (getInstance() == null) {
                Context ctxToUse = ctx.getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(ctxToUse, "ctx.applicationContext");
                setInstance(new RemindDatabase(ctxToUse));
            }
            RemindDatabase instance = getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            return instance;
        }
    }

    private static RemindDatabase instance = null;

    public static final RemindDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(RemindDatabase database) {
        instance = database;
    }

    public RemindDatabase(Context context) {
        super(context, "AmigoDb", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            a_2.a(db, tableName, true, new Pair("id", i.a(i.a(i.b(),i.c()), i.d())),
                    new Pair("op_type", i.b()),
                    new Pair("cid", i.b()),
                    new Pair("uparam", i.b()),
                    new Pair("desc", i.b()),
                    new Pair("ctime", i.b()),
                    new Pair("read", i.a()),
                    new Pair("isnew", i.a())
            );
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            if (db != null) {
                a_2.a(db, tableName, true);
                Unit unit = Unit.INSTANCE;
            }
            onCreate(db);
        }
    }

    public static final Companion companion = new Companion(null);
}
