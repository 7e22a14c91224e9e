package com.pritevik.student.callback;

import com.pritevik.student.linkedin.error.LinkedInError;

/**
 * The outcome of a LinkedIn sign-in: onCancel is called when the session holds the new access
 * token, onResult with the error when the sign-in failed.
 */
public interface ResultListener {
    void onCancel();

    void onResult(LinkedInError error);
}
