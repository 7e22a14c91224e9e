/*
 * Maps beans to SQLite tables by reflection. create hands out one cached instance per database
 * name. Every read and write turns a class into its table through table(), which issues CREATE
 * TABLE the first time an instance sees the class. columns() decides which public fields become
 * columns in both directions: writes go through values(), and reads go through read() and
 * setNumber(). Each public instance method holds the instance lock and wraps failures from its
 * database work in DbException.
 */
package com.ralvarex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvarex.db.annotation.Transient;
import com.ralvarex.db.sqlite.Selector;
import com.ralvarex.db.sqlite.WhereBuilder;
import com.ralvarex.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps beans in a SQLite database: one table per class (named after the class), one column per
 * field of a plain type (numbers, booleans, text) that is neither static, transient nor marked
 * {@link Transient}. A field named "id" is the primary key: a bean saved again with the same id
 * replaces its row, and a numeric id of 0 is given the next free number. Tables are made on
 * first use.
 */
public class DbUtils {

    /** The database file and its version. */
    public static class DaoConfig {
        private final Context context;
        private final String dbName;
        private final int dbVersion;

        public DaoConfig(Context context, String dbName, int dbVersion) {
            // Only the application context is kept, so create can compare contexts by identity.
            this.context = context.getApplicationContext();
            this.dbName = dbName;
            this.dbVersion = dbVersion;
        }
    }

    /**
     * Keyed by database name alone and guarded by create's class lock.
     */
    private static final Map<String, DbUtils> instances = new HashMap<>();

    private final Context context;
    private final SQLiteOpenHelper helper;
    /**
     * Classes whose CREATE TABLE this instance has already run; read and written only inside the
     * synchronized methods.
     */
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(DaoConfig config) {
        context = config.context;
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            // Nothing is made up front: table() creates each table on first use, and a version
            // change runs no SQL, so an existing table keeps its columns.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** One instance per database file of the running application. */
    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils db = instances.get(config.dbName);
        // A cached instance is reused only for the same application context object; otherwise a
        // new one replaces it under that name.
        if (db == null || db.context != config.context) {
            db = new DbUtils(config);
            instances.put(config.dbName, db);
        }
        return db;
    }

    public synchronized void saveAll(List<?> beans) throws DbException {
        if (beans == null || beans.isEmpty()) return;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // One transaction covers the whole list: a failure before setTransactionSuccessful
            // rolls every row back.
            db.beginTransaction();
            try {
                for (Object bean : beans) {
                    Field id = idField(bean.getClass());
                    // CONFLICT_REPLACE deletes any row with the same primary key before inserting,
                    // which is how saving again updates a row. A result of -1 means the insert
                    // failed.
                    long row = db.insertWithOnConflict(table(bean.getClass()), null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
                    if (row == -1) throw new IllegalStateException("not saved: " + bean);
                    // values() omitted an id left at 0, so SQLite chose it. For an INTEGER id
                    // column, the returned row id is that key, and it is written back into the
                    // bean.
                    if (id != null && isZero(id.get(bean))) setNumber(id, bean, row);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) selector.getType();
        List<T> result = new ArrayList<>();
        // try-with-resources closes the cursor even when filling a bean fails. A null where or
        // orderBy makes the query return every row in the table's own order.
        try (Cursor cursor = helper.getReadableDatabase().query(table(type), null,
                selector.getWhere() == null ? null : selector.getWhere().getClause(),
                selector.getWhere() == null ? null : selector.getWhere().getArgs(), null, null, selector.getOrderBy())) {
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                // The bean class needs an accessible no-argument constructor. Fields without a
                // column, or with a NULL value, keep what that constructor set.
                T bean = type.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) read(cursor, index, field, bean);
                }
                result.add(bean);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    /** Deletes the bean's row, found by its id. */
    public synchronized void delete(Object bean) throws DbException {
        try {
            Field id = idField(bean.getClass());
            if (id == null) throw new IllegalArgumentException(bean.getClass() + " has no id");
            // The id is sent as text; the column's INTEGER affinity makes "5" equal 5, so numeric
            // ids match too.
            helper.getWritableDatabase().delete(table(bean.getClass()), "id = ?", new String[]{String.valueOf(id.get(bean))});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> type, WhereBuilder where) throws DbException {
        try {
            helper.getWritableDatabase().delete(table(type), where.getClause(), where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The table of the class, made when it is missing. */
    private String table(Class<?> type) {
        String name = type.getName().replace('.', '_');
        // add returns false once the class is recorded, so CREATE runs at most once per class per
        // instance; IF NOT EXISTS covers tables left by earlier runs.
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            List<Field> fields = columns(type);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                if (field.getName().equals("id")) {
                    // A numeric id gets AUTOINCREMENT, so SQLite never reuses a deleted id; any
                    // other id is a plain primary key.
                    sql.append(isNumber(field.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            helper.getWritableDatabase().execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // getFields lists public fields only, inherited ones included, so private fields are never
        // stored.
        for (Field field : type.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isAnnotationPresent(Transient.class)) continue;
            if (sqlType(field.getType()) != null) fields.add(field);
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.getName().equals("id")) return field;
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        // Booleans and whole numbers are INTEGER, and float and double are REAL; any other Number
        // subclass is INTEGER too, since isNumber accepts it.
        if (t == boolean.class || t == Boolean.class || isNumber(t)) {
            return t == float.class || t == double.class || t == Float.class || t == Double.class ? "REAL" : "INTEGER";
        }
        return null;
    }

    private static boolean isNumber(Class<?> t) {
        return t == int.class || t == long.class || t == short.class || t == byte.class || t == float.class || t == double.class
                || Number.class.isAssignableFrom(t);
    }

    private static boolean isZero(Object value) {
        return value instanceof Number && ((Number) value).longValue() == 0;
    }

    private static ContentValues values(Object bean) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(bean.getClass())) {
            Object value = field.get(bean);
            String name = field.getName();
            // Leaving a zero numeric id out lets SQLite assign it; a nonzero id is written and
            // replaces the row with that key.
            if (name.equals("id") && isZero(value)) continue;
            // Booleans become 1 or 0, as DbValues does for query arguments, so where("done", "=",
            // true) matches stored true values.
            if (value == null) values.putNull(name);
            else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
            else if (value instanceof Float || value instanceof Double) values.put(name, ((Number) value).doubleValue());
            else if (value instanceof Number) values.put(name, ((Number) value).longValue());
            else values.put(name, value.toString());
        }
        return values;
    }

    private static void read(Cursor cursor, int index, Field field, Object bean) throws IllegalAccessException {
        Class<?> t = field.getType();
        // Each branch mirrors values(): nonzero reads as true, a float is narrowed from the stored
        // double, and the remaining number types go through setNumber.
        if (t == String.class) field.set(bean, cursor.getString(index));
        else if (t == boolean.class || t == Boolean.class) field.set(bean, cursor.getLong(index) != 0);
        else if (t == float.class || t == Float.class) field.set(bean, (float) cursor.getDouble(index));
        else if (t == double.class || t == Double.class) field.set(bean, cursor.getDouble(index));
        else setNumber(field, bean, cursor.getLong(index));
    }

    private static void setNumber(Field field, Object bean, long value) throws IllegalAccessException {
        Class<?> t = field.getType();
        // The long is cast to the field's width, so a stored 300 read into a byte field becomes
        // 44.
        if (t == int.class || t == Integer.class) field.set(bean, (int) value);
        else if (t == short.class || t == Short.class) field.set(bean, (short) value);
        else if (t == byte.class || t == Byte.class) field.set(bean, (byte) value);
        else if (t == long.class || t == Long.class) field.set(bean, value);
    }
}
