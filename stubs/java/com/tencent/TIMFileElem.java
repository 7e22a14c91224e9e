/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): a file element (the file goes through the upload store). */
package com.tencent;

public class TIMFileElem extends TIMElem {
    private byte[] data;
    private String fileName = "";
    String uuid = "";

    public void setData(byte[] data) { this.data = data; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getUuid() { return uuid; }

    public byte[] getData() { return data; }

    /** The file's bytes; the callback runs on the main thread. */
    public void getFile(TIMValueCallBack<byte[]> cb) {
        TIMManager.download(uuid, cb);
    }

    @Override
    public TIMElemType getType() { return TIMElemType.File; }
}
