/*
 * Stand-in for the Tencent TLS sign-in SDK's TLSErrInfo (tencent.tls.platform.TLSErrInfo): why a
 * TLS request failed.
 */
package tencent.tls.platform;

public class TLSErrInfo {
    public final int code;
    public final String message;

    public TLSErrInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
