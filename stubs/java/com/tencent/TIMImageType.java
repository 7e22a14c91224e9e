/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): the sizes a sent image is kept in. */
package com.tencent;

public enum TIMImageType {
    Original, Thumb, Large
}
