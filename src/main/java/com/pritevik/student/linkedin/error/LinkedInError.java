package com.pritevik.student.linkedin.error;

import b.d.b.g;
import b.d.b.k;

import org.json.JSONObject;

public final class LinkedInError {
    private ErrorCode errorCode;
    private String errorMessage;
    public static final LinkedInError.LinkedInErrorCompanion Companion = new
            LinkedInError.LinkedInErrorCompanion((g) null);
    private static final String TAG = LinkedInError.class.getName();

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public LinkedInError(String errorInfo, String errorMsg) {
        super();
        k.b(errorInfo, "errorInfo");
        k.b(errorMsg, "errorMsg");
        // The code is derived from errorInfo through ErrorCode.fromString.
        this.errorCode = ErrorCode.fromString(errorInfo);
        this.errorMessage = errorMsg;
    }

    public LinkedInError(ErrorCode errorCode, String errorMsg) {
        super();
        k.b(errorCode, "errorCode");
        k.b(errorMsg, "errorMsg");
        this.errorCode = errorCode;
        this.errorMessage = errorMsg;
    }

    /**
     * Returns JSON indented by two spaces, e.g. {"errorCode": "X", "errorMessage": "msg"} spread
     * over lines.
     */
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            ErrorCode code = this.errorCode;
            if (code == null) {
                k.a();
            }

            jsonObject.put("errorCode", code.name());
            jsonObject.put("errorMessage", this.errorMessage);
            String result = jsonObject.toString(2);
            k.a((Object) result, "jsonObject.toString(2)");
            return result;
        } catch (Throwable thrown) {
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

        public LinkedInErrorCompanion(g marker) {
            this();
        }
    }
}
