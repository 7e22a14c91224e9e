/*
 * Stand-in for the old Tencent IM SDK's IMReqListener (com.tencent.openqq.IMReqListener): the
 * result of a request that has no answer body.
 */
package com.tencent.openqq;

public interface IMReqListener {
    void onSucc();

    void onError(IMError error, String errorMsg);
}
