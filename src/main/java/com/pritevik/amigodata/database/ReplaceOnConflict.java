/*
 * Anko column modifier whose text is the SQLite clause "ON CONFLICT REPLACE", for combining with a
 * column type in a table definition.
 */
package com.pritevik.amigodata.database;

import org.jetbrains.anko.db.SqlTypeModifier;

public final class ReplaceOnConflict implements SqlTypeModifier {

    ReplaceOnConflict() {

        conflictClause = "ON CONFLICT REPLACE";
    }

    private final String conflictClause;

    @Override
    public String getModifier() {
        return conflictClause;
    }
}
