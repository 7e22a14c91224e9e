/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): an image element (the file goes through the upload store). */
package com.tencent;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path = "";
    private int level;
    int imageFormat;
    int uploadingProgress;
    final ArrayList<TIMImage> imageList = new ArrayList<>();

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    /** 1 jpg, 2 gif, 3 png, 4 bmp, 0 other. */
    public int getImageFormat() { return imageFormat; }

    public int getUploadingProgress() { return uploadingProgress; }

    /** Empty until the image is uploaded; then the original, large and thumb entries. */
    public ArrayList<TIMImage> getImageList() { return imageList; }

    @Override
    public TIMElemType getType() { return TIMElemType.Image; }
}
