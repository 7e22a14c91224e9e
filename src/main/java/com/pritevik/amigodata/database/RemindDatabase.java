/*
 * Manages the amigo_remind reminder table in the SQLite database "AmigoDb" through Anko's
 * ManagedSQLiteOpenHelper. One instance is held in a static field and handed out by
 * Companion.getDatabase, which creates it from the application context on first use. onCreate
 * builds the table if it is absent. onUpgrade drops and rebuilds it, so raising the version
 * discards all stored reminders.
 */
package com.pritevik.amigodata.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;
import org.jetbrains.anko.db.SqlTypesKt;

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
                // The application context lives as long as the process, so the stored instance
                // keeps no shorter-lived context reachable.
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
        // Schema version 3. Raising this number makes existing installs run onUpgrade, which
        // deletes the table's rows.
        super(context, "AmigoDb", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // AUTOINCREMENT needs an INTEGER primary key; a TEXT one fails the CREATE TABLE.
            DatabaseKt.createTable(db, tableName, true, new Pair("id", SqlTypesKt.plus(SqlTypesKt.plus(SqlTypesKt.getINTEGER(), SqlTypesKt.getPRIMARY_KEY()), SqlTypesKt.getAUTOINCREMENT())),
                    new Pair("op_type", SqlTypesKt.getTEXT()),
                    new Pair("cid", SqlTypesKt.getTEXT()),
                    new Pair("uparam", SqlTypesKt.getTEXT()),
                    new Pair("desc", SqlTypesKt.getTEXT()),
                    new Pair("ctime", SqlTypesKt.getTEXT()),
                    new Pair("read", SqlTypesKt.getINTEGER()),
                    new Pair("isnew", SqlTypesKt.getINTEGER())
            );
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, going from 2 to 3 drops the table if it exists and recreates it empty. A
        // call where newVersion is not greater changes nothing.
        if (newVersion > oldVersion) {
            if (db != null) {
                DatabaseKt.dropTable(db, tableName, true);
            }
            // onCreate is called even when db is null, and then it does nothing.
            onCreate(db);
        }
    }

    public static final Companion companion = new Companion(null);
}
