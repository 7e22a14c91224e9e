/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): the callback of a call with a result. */
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
