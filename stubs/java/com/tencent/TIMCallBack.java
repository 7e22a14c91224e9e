/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): the callback of a call without a result. */
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
