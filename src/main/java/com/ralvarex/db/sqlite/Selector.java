package com.ralvarex.db.sqlite;

/**
 * A query for all rows of one bean class, in an optional order.
 */
public class Selector {

    private final Class<?> type;
    private String orderBy;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector orderBy(String column, boolean desc) {
        this.orderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    /** The ORDER BY term, or null for the table's own order. */
    public String getOrderBy() {
        return orderBy;
    }
}
