/*
 * Stand-in for the old Tencent IM SDK's IMError (com.tencent.openqq.IMError): the error that a
 * failed IMSdkInt call reports.
 */
package com.tencent.openqq;

public class IMError {
    /** The peer or user id is not known here. */
    public static final int ERR_UNKNOWN_ID = 1;
    /** No server here handles the request. */
    public static final int ERR_NO_SERVER = 2;

    public final int code;

    public IMError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "IMError " + code;
    }
}
