/*
 * Pairs an ErrorCode with a message and renders both as indented JSON. One constructor derives the
 * code from a string through ErrorCode.fromString, and the other takes an ErrorCode directly.
 * toString writes the code's name() and the message under the keys errorCode and errorMessage.
 */
package com.pritevik.student.linkedin.error;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class LinkedInError {
    private ErrorCode errorCode;
    private String errorMessage;
    public static final LinkedInError.LinkedInErrorCompanion Companion = new
            LinkedInError.LinkedInErrorCompanion((DefaultConstructorMarker) null);
    private static final String TAG = LinkedInError.class.getName();

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public LinkedInError(String errorInfo, String errorMsg) {
        super();
        Intrinsics.checkParameterIsNotNull(errorInfo, "errorInfo");
        Intrinsics.checkParameterIsNotNull(errorMsg, "errorMsg");
        // Whatever fromString returns is stored as is; the null check in toString is where a
        // missing code surfaces.
        this.errorCode = ErrorCode.fromString(errorInfo);
        this.errorMessage = errorMsg;
    }

    public LinkedInError(ErrorCode errorCode, String errorMsg) {
        super();
        Intrinsics.checkParameterIsNotNull(errorCode, "errorCode");
        Intrinsics.checkParameterIsNotNull(errorMsg, "errorMsg");
        this.errorCode = errorCode;
        this.errorMessage = errorMsg;
    }

    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            ErrorCode code = this.errorCode;
            // The ErrorCode constructor rejects null, so a null code can only come from the string
            // constructor; it throws a NullPointerException here instead of producing JSON.
            if (code == null) {
                Intrinsics.throwNpe();
            }

            jsonObject.put("errorCode", code.name());
            jsonObject.put("errorMessage", this.errorMessage);
            // Indents 2 spaces per level, so the result spans several lines, with errorCode and
            // errorMessage each on their own line.
            String result = jsonObject.toString(2);
            Intrinsics.checkExpressionValueIsNotNull((Object) result, "jsonObject.toString(2)");
            return result;
        } catch (Throwable thrown) {
            // Catches every Throwable, including the checked JSONException, and rethrows it
            // unchanged without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class LinkedInErrorCompanion {
        private LinkedInErrorCompanion() {
        }

        public LinkedInErrorCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
