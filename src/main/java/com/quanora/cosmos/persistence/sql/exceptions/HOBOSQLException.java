package com.quanora.cosmos.persistence.sql.exceptions;

/**
 * Unchecked database error that carries an error code (for example DB-002) beside its message.
 * getMessage returns the message as given; callers add any prefix themselves.
 */
public class HOBOSQLException extends RuntimeException {
    private String code;

    public HOBOSQLException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
