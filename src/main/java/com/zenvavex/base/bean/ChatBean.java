/*
 * Chat message payload that toJsonStr turns into a JSON string and that also travels between
 * components as a Parcelable. type holds one of the four int codes declared here and defaults to
 * TEXT_TYPE, and fileLenght defaults to 0. The JSON form and the parcel form carry the same ten
 * fields in different orders: JSON keys are named, while parcel values are positional.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBean implements Parcelable{

    public final static int TEXT_TYPE = 0;
    public final static int IMAGE_TYPE = 1;
    public final static int SOUND_TYPE = 2;
    public final static int FILE_TYPE = 3;

    public String content;
    public String toHeadimg;
    public String toUname;
    public String toUid;
    public String fromHeadimg;
    public String fromUname;
    public String fileName;
    public int type = TEXT_TYPE;    //默认文本
    public int fileLenght = 0;
    public String path;

    /**
     * Builds a new JSONObject on each call. The keys copy the field names, including the spelling
     * fileLenght, so any reader must use the same keys.
     */
    public String toJsonStr(){
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are absent from the
            // output instead of appearing as null.
            jsonObject.put("content", content);
            jsonObject.put("toHeadimg", toHeadimg);
            jsonObject.put("toUname", toUname);
            jsonObject.put("fromHeadimg", fromHeadimg);
            jsonObject.put("fromUname", fromUname);
            jsonObject.put("toUid", toUid);
            jsonObject.put("fileName", fileName);
            jsonObject.put("type", type);
            jsonObject.put("fileLenght", fileLenght);
            jsonObject.put("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public ChatBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.toHeadimg);
        dest.writeString(this.toUname);
        dest.writeString(this.toUid);
        dest.writeString(this.fromHeadimg);
        dest.writeString(this.fromUname);
        dest.writeString(this.fileName);
        // These two ints sit between strings, so the reader must call readInt at exactly these
        // positions.
        dest.writeInt(this.type);
        dest.writeInt(this.fileLenght);
        dest.writeString(this.path);
    }

    protected ChatBean(Parcel in) {
        this.content = in.readString();
        this.toHeadimg = in.readString();
        this.toUname = in.readString();
        this.toUid = in.readString();
        this.fromHeadimg = in.readString();
        this.fromUname = in.readString();
        this.fileName = in.readString();
        this.type = in.readInt();
        this.fileLenght = in.readInt();
        this.path = in.readString();
    }

    public static final Parcelable.Creator<ChatBean> CREATOR = new ChatBeanCreator();

    static final class ChatBeanCreator implements Parcelable.Creator<ChatBean> {
        @Override
        public ChatBean createFromParcel(Parcel source) {
            return new ChatBean(source);
        }

        @Override
        public ChatBean[] newArray(int size) {
            return new ChatBean[size];
        }
    }
}
