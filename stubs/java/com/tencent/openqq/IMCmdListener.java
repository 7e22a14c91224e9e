/*
 * Stand-in for the old Tencent IM SDK's IMCmdListener (com.tencent.openqq.IMCmdListener): the
 * answer to a command.
 */
package com.tencent.openqq;

public interface IMCmdListener {
    void onSucc(byte[] outBuf);

    void onError(IMError error, String errorMsg);
}
