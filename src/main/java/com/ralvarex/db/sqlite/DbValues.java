package com.ralvarex.db.sqlite;

/**
 * How a Java value is written to a SQLite parameter: booleans as 1 or 0, the rest as text.
 */
final class DbValues {

    private DbValues() {
    }

    static String toArg(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return value == null ? null : String.valueOf(value);
    }
}
