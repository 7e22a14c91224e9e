/*
 * Record of one conversation tied to an order. It holds long ids, strings such as meet_id,
 * host_id, start_url, join_url and topic, and several long timing values. It parcels 17 values in
 * a fixed order that the package-private Parcel constructor reads back one for one, with CREATOR
 * routing unparcelling through that constructor. toString gives a readable summary.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversation implements Parcelable {
    public long id;
    public long order_id;
    public long s_uid;
    public long c_uid;
    public String stype;
    public String meet_id;
    public String host_id;
    public String start_url;
    public String join_url;
    public String topic;
    public long ctime;
    public int status;
    public String zoom_token;
    public long duration;
    public long min_duration;
    public long etime;
    public long a_duation;

    @Override
    public String toString() {
        // Example output: Conversation{id=3, order_id=7, ..., status=1}. Fields declared after
        // status are not part of this text.
        return "Conversation{" +
                "id=" + id +
                ", order_id=" + order_id +
                ", s_uid=" + s_uid +
                ", c_uid=" + c_uid +
                ", stype='" + stype + '\'' +
                ", meet_id='" + meet_id + '\'' +
                ", host_id=" + host_id +
                ", start_url='" + start_url + '\'' +
                ", join_url='" + join_url + '\'' +
                ", topic='" + topic + '\'' +
                ", ctime=" + ctime +
                ", status=" + status +
                '}';
    }

    public Conversation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Longs, strings and one int are interleaved across 17 values, so the reader must call
        // readLong, readString and readInt at exactly the matching positions.
        dest.writeLong(this.id);
        dest.writeLong(this.order_id);
        dest.writeLong(this.s_uid);
        dest.writeLong(this.c_uid);
        dest.writeString(this.stype);
        dest.writeString(this.meet_id);
        dest.writeString(this.host_id);
        dest.writeString(this.start_url);
        dest.writeString(this.join_url);
        dest.writeString(this.topic);
        dest.writeLong(this.ctime);
        dest.writeInt(this.status);
        dest.writeString(this.zoom_token);
        dest.writeLong(this.duration);
        dest.writeLong(this.min_duration);
        dest.writeLong(this.etime);
        dest.writeLong(this.a_duation);
    }

    /**
     * Package-private, so only classes in com.zenvavex.base.bean can call it.
     */
    Conversation(Parcel in) {
        // Reads in write order. Appending a field means adding it at the end of both this
        // constructor and writeToParcel.
        this.id = in.readLong();
        this.order_id = in.readLong();
        this.s_uid = in.readLong();
        this.c_uid = in.readLong();
        this.stype = in.readString();
        this.meet_id = in.readString();
        this.host_id = in.readString();
        this.start_url = in.readString();
        this.join_url = in.readString();
        this.topic = in.readString();
        this.ctime = in.readLong();
        this.status = in.readInt();
        this.zoom_token = in.readString();
        this.duration = in.readLong();
        this.min_duration = in.readLong();
        this.etime = in.readLong();
        this.a_duation = in.readLong();
    }

    /**
     * CREATOR is public even though the constructor is package-private, so code outside the
     * package can still rebuild instances through Parcel.
     */
    public static final Parcelable.Creator<Conversation> CREATOR = new ConversationCreator();

    static final class ConversationCreator implements Parcelable.Creator<Conversation> {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    }
}
