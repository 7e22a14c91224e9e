/*
 * Stand-in for the Tencent TLS sign-in SDK's TLSRefreshUserSigListener
 * (tencent.tls.platform.TLSRefreshUserSigListener): the result of a user signature refresh.
 */
package tencent.tls.platform;

public interface TLSRefreshUserSigListener {
    void OnRefreshUserSigSuccess(TLSUserInfo userInfo);

    void OnRefreshUserSigFail(TLSErrInfo errInfo);

    void OnRefreshUserSigTimeout(TLSErrInfo errInfo);
}
