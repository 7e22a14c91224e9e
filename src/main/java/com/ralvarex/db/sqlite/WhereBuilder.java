package com.ralvarex.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause built from column comparisons; the values travel as parameters.
 */
public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    /** column op ?, for example b("uid", "=", "42"). */
    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder where = new WhereBuilder();
        where.clause.append(column).append(' ').append(op).append(" ?");
        where.args.add(DbValues.toArg(value));
        return where;
    }

    /** ... AND column op ?. */
    public WhereBuilder and(String column, String op, Object value) {
        clause.append(" AND ").append(column).append(' ').append(op).append(" ?");
        args.add(DbValues.toArg(value));
        return this;
    }

    public String getClause() {
        return clause.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
