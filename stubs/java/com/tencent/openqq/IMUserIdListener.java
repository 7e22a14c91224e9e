/*
 * Stand-in for the old Tencent IM SDK's IMUserIdListener (com.tencent.openqq.IMUserIdListener):
 * the result of a user id / tiny id lookup.
 */
package com.tencent.openqq;

import java.util.List;

public interface IMUserIdListener {
    void onSucc(List<IMUserId> uidList);

    void onError(IMError error, String errorMsg);
}
