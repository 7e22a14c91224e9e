package com.pritevik.amigodata.database;

import org.jetbrains.anko.a.g;

public final class ReplaceOnConflict implements g {

    ReplaceOnConflict() {

        conflictClause = "ON CONFLICT REPLACE";
    }

    private final String conflictClause;
}
