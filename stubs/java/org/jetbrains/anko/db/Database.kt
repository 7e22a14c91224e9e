// Stand-in for Anko SQLite (org.jetbrains.anko.db, not served by any registry): a shared helper and
// table DDL.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Opens the database for each [use] and closes it when the last running use ends. */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null, version: Int = 1) :
        SQLiteOpenHelper(ctx, name, factory, version) {
    private var counter = 0

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        val db = synchronized(this) {
            counter++
            writableDatabase
        }
        try {
            return db.f()
        } finally {
            synchronized(this) {
                if (--counter == 0) db.close()
            }
        }
    }
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS" else ""
    execSQL(columns.joinToString(", ", "CREATE TABLE $ifNotExistsText `${tableName.replace("`", "``")}`(", ");") {
        "${it.first} ${it.second.render()}"
    })
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    val ifExistsText = if (ifExists) "IF EXISTS" else ""
    execSQL("DROP TABLE $ifExistsText `${tableName.replace("`", "``")}`;")
}
