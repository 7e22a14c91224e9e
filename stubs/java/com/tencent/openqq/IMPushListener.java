/*
 * Stand-in for the old Tencent IM SDK's IMPushListener (com.tencent.openqq.IMPushListener): what
 * the server pushes on a channel.
 */
package com.tencent.openqq;

public interface IMPushListener {
    void onRecv(byte[] bizBuf);

    void onError(IMError error, String errorMsg);
}
