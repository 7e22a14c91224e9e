/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): a video element (picture and video go through the upload store). */
package com.tencent;

public class TIMVideoElem extends TIMElem {
    private TIMSnapshot snapshot = new TIMSnapshot();
    private TIMVideo video = new TIMVideo();
    private String snapshotPath = "";
    private String videoPath = "";

    public TIMSnapshot getSnapshotInfo() { return snapshot; }

    public TIMSnapshot getSnapshot() { return snapshot; }

    public void setSnapshot(TIMSnapshot snapshot) { this.snapshot = snapshot; }

    public TIMVideo getVideoInfo() { return video; }

    public TIMVideo getVideo() { return video; }

    public void setVideo(TIMVideo video) { this.video = video; }

    public String getSnapshotPath() { return snapshotPath; }

    public void setSnapshotPath(String snapshotPath) { this.snapshotPath = snapshotPath; }

    public String getVideoPath() { return videoPath; }

    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }

    @Override
    public TIMElemType getType() { return TIMElemType.Video; }
}
