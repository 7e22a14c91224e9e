/*
 * Stand-in for the old Tencent IM SDK's IMUserId (com.tencent.openqq.IMUserId): a user's id in an
 * app (its open id) with the tiny id that IMSdkInt gives it.
 */
package com.tencent.openqq;

public class IMUserId {
    private String uidType = "";
    private int userAppId;
    private String userId = "";
    long tinyId;

    public void setUidType(String uidType) {
        this.uidType = uidType;
    }

    public void setUserAppId(int userAppId) {
        this.userAppId = userAppId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return userId;
    }

    public long getTinyId() {
        return tinyId;
    }
}
