package com.ralvarex.db.sqlite;

/**
 * A query for the rows of one bean class, in an optional order, optionally only those that match
 * where(...).and(...).
 */
public class Selector {

    private final Class<?> type;
    private String orderBy;
    private WhereBuilder where;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    /** Only the rows where column op value, for example where("uid", "=", uid). */
    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    /** And also column op value. */
    public Selector and(String column, String op, Object value) {
        if (where == null) return where(column, op, value);
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        this.orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    /** The WHERE clause, or null for all rows. */
    public WhereBuilder getWhere() {
        return where;
    }

    /** The ORDER BY term, or null for the table's own order. */
    public String getOrderBy() {
        return orderBy;
    }
}
