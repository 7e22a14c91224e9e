/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): the still picture of a video element. */
package com.tencent;

public class TIMSnapshot {
    private String type = "";
    private int width;
    private int height;
    String uuid = "";

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public String getUuid() { return uuid; }

    /** Downloads the picture to path; the callback runs on the main thread. */
    public void getImage(String path, TIMCallBack cb) {
        TIMManager.download(uuid, path, cb);
    }
}
