package com.pritevik.student.linkedin.error;

/** Why a LinkedIn sign-in failed. */
public enum ErrorCode {
    USER_CANCELLED,
    LINKEDIN_APP_NOT_FOUND,
    UNKNOWN_ERROR;

    /** The code of the given name; UNKNOWN_ERROR for a name that is none of these. */
    public static ErrorCode fromString(String name) {
        for (ErrorCode code : values()) {
            if (code.name().equals(name)) return code;
        }
        return UNKNOWN_ERROR;
    }
}
