/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): one stored size of a sent image. */
package com.tencent;

public class TIMImage {
    final TIMImageType type;
    final String uuid;
    final long width;
    final long height;

    TIMImage(TIMImageType type, String uuid, long width, long height) {
        this.type = type;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() { return type; }

    public String getUuid() { return uuid; }

    /** Where the image's bytes are served (the server stand-in's upload store). */
    public String getUrl() { return TIMManager.fileUrl(uuid); }

    public long getWidth() { return width; }

    public long getHeight() { return height; }

    /** Downloads the image's bytes; the callback runs on the main thread. */
    public void getImage(TIMValueCallBack<byte[]> cb) {
        TIMManager.download(uuid, cb);
    }
}
