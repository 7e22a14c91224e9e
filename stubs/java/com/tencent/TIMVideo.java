/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): the video of a video element. */
package com.tencent;

public class TIMVideo {
    private int duration;
    private String type = "";
    String uuid = "";

    public int getDuaration() { return duration; }

    public void setDuaration(int duration) { this.duration = duration; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getUuid() { return uuid; }

    /** Downloads the video to path; the callback runs on the main thread. */
    public void getVideo(String path, TIMCallBack cb) {
        TIMManager.download(uuid, path, cb);
    }
}
