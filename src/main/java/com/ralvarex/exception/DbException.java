package com.ralvarex.exception;

/**
 * A failed read or write of the DbUtils database.
 */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
