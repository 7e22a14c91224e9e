/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): a voice element (the clip goes through the upload store). */
package com.tencent;

public class TIMSoundElem extends TIMElem {
    private byte[] data;
    private int duration;
    String uuid = "";

    public void setData(byte[] data) { this.data = data; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public String getUuid() { return uuid; }

    public byte[] getData() { return data; }

    /** The clip's bytes; the callback runs on the main thread. */
    public void getSound(TIMValueCallBack<byte[]> cb) {
        TIMManager.download(uuid, cb);
    }

    @Override
    public TIMElemType getType() { return TIMElemType.Sound; }
}
