/*
 * Stand-in for the old Tencent IM SDK (com.tencent.TIM*): a message. Its elements travel as JSON
 * through the server stand-in; the bytes of images, voice, files and videos go to its upload store
 * and the peer downloads them from there.
 */
package com.tencent;

import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    String msgId = UUID.randomUUID().toString();
    /** The server's order number; 0 until the server has the message. */
    long seq;
    long time = System.currentTimeMillis() / 1000;
    String sender = "";
    boolean self;
    TIMMessageStatus status = TIMMessageStatus.SendSucc;
    TIMConversation conversation;

    /** Returns 0 when the element was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    /** The element at i, or null when there is none. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() { return elems.size(); }

    public String getMsgId() { return msgId; }

    /** Seconds since 1970. */
    public long timestamp() { return time; }

    public String getSender() { return sender; }

    public boolean isSelf() { return self; }

    public TIMMessageStatus status() { return status; }

    public TIMConversation getConversation() { return conversation; }

    /** Uploads the elements' files and returns the elements as JSON (runs off the main thread). */
    JSONArray upload() throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < elems.size(); i++) {
            TIMElem e = elems.get(i);
            JSONObject o = new JSONObject().put("type", e.getType().name());
            if (e instanceof TIMTextElem) {
                o.put("text", ((TIMTextElem) e).getText());
            } else if (e instanceof TIMCustomElem) {
                TIMCustomElem c = (TIMCustomElem) e;
                o.put("desc", c.getDesc()).put("data", Base64.encodeToString(c.getData(), Base64.NO_WRAP));
            } else if (e instanceof TIMImageElem) {
                TIMImageElem im = (TIMImageElem) e;
                if (im.imageList.isEmpty()) {
                    String uuid = TIMManager.upload(read(im.getPath()));
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(im.getPath(), bounds);
                    im.imageFormat = format(im.getPath());
                    // Every image type here gets the same uuid, width and height, so a thumbnail
                    // is the whole uploaded picture, unlike the real SDK, whose server also keeps
                    // smaller thumbnail and large copies of an image.
                    for (TIMImageType type : TIMImageType.values()) {
                        im.imageList.add(new TIMImage(type, uuid, Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0)));
                    }
                }
                im.uploadingProgress = 100;
                TIMManager.getInstance().progress(this, i);
                TIMImage first = im.imageList.get(0);
                o.put("uuid", first.uuid).put("format", im.imageFormat).put("width", first.width).put("height", first.height);
            } else if (e instanceof TIMSoundElem) {
                TIMSoundElem s = (TIMSoundElem) e;
                if (s.uuid.isEmpty()) s.uuid = TIMManager.upload(s.getData());
                o.put("uuid", s.uuid).put("duration", s.getDuration());
            } else if (e instanceof TIMFileElem) {
                TIMFileElem f = (TIMFileElem) e;
                if (f.uuid.isEmpty()) f.uuid = TIMManager.upload(f.getData());
                o.put("uuid", f.uuid).put("fileName", f.getFileName());
            } else if (e instanceof TIMVideoElem) {
                TIMVideoElem v = (TIMVideoElem) e;
                TIMSnapshot snap = v.getSnapshotInfo();
                TIMVideo video = v.getVideoInfo();
                if (snap.uuid.isEmpty()) snap.uuid = TIMManager.upload(read(v.getSnapshotPath()));
                if (video.uuid.isEmpty()) video.uuid = TIMManager.upload(read(v.getVideoPath()));
                o.put("snapUuid", snap.uuid).put("snapType", snap.getType()).put("snapWidth", snap.getWidth())
                        .put("snapHeight", snap.getHeight()).put("videoUuid", video.uuid)
                        .put("videoType", video.getType()).put("duration", video.getDuaration());
            }
            out.put(o);
        }
        return out;
    }

    /** A message as the server relays it; me is the logged-in account. */
    static TIMMessage fromJson(JSONObject m, String me) throws JSONException {
        TIMMessage msg = new TIMMessage();
        msg.msgId = m.getString("msgId");
        msg.seq = m.getLong("seq");
        msg.time = m.getLong("time");
        msg.sender = m.getString("from");
        msg.self = msg.sender.equals(me);
        JSONArray elems = new JSONArray(m.getString("elems"));
        for (int i = 0; i < elems.length(); i++) {
            JSONObject o = elems.getJSONObject(i);
            switch (TIMElemType.valueOf(o.getString("type"))) {
                case Text:
                    TIMTextElem text = new TIMTextElem();
                    text.setText(o.optString("text"));
                    msg.addElement(text);
                    break;
                case Custom:
                    TIMCustomElem custom = new TIMCustomElem();
                    custom.setDesc(o.optString("desc"));
                    custom.setData(Base64.decode(o.optString("data"), Base64.NO_WRAP));
                    msg.addElement(custom);
                    break;
                case Image:
                    TIMImageElem image = new TIMImageElem();
                    image.imageFormat = o.optInt("format");
                    image.uploadingProgress = 100;
                    for (TIMImageType type : TIMImageType.values()) {
                        image.imageList.add(new TIMImage(type, o.getString("uuid"), o.optLong("width"), o.optLong("height")));
                    }
                    msg.addElement(image);
                    break;
                case Sound:
                    TIMSoundElem sound = new TIMSoundElem();
                    sound.uuid = o.getString("uuid");
                    sound.setDuration(o.optInt("duration"));
                    msg.addElement(sound);
                    break;
                case File:
                    TIMFileElem file = new TIMFileElem();
                    file.uuid = o.getString("uuid");
                    file.setFileName(o.optString("fileName"));
                    msg.addElement(file);
                    break;
                case Video:
                    TIMVideoElem video = new TIMVideoElem();
                    video.getSnapshotInfo().uuid = o.getString("snapUuid");
                    video.getSnapshotInfo().setType(o.optString("snapType"));
                    video.getSnapshotInfo().setWidth(o.optInt("snapWidth"));
                    video.getSnapshotInfo().setHeight(o.optInt("snapHeight"));
                    video.getVideoInfo().uuid = o.getString("videoUuid");
                    video.getVideoInfo().setType(o.optString("videoType"));
                    video.getVideoInfo().setDuaration(o.optInt("duration"));
                    msg.addElement(video);
                    break;
                default:
                    break;
            }
        }
        return msg;
    }

    private static byte[] read(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("no file");
        return Files.readAllBytes(new File(path).toPath());
    }

    private static int format(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return 1;
        if (p.endsWith(".gif")) return 2;
        if (p.endsWith(".png")) return 3;
        if (p.endsWith(".bmp")) return 4;
        return 0;
    }
}
