/*
 * Stand-in for the Tencent TLS sign-in SDK's TLSUserInfo (tencent.tls.platform.TLSUserInfo): a
 * user signed in at TLS.
 */
package tencent.tls.platform;

public class TLSUserInfo {
    public String identifier;
}
