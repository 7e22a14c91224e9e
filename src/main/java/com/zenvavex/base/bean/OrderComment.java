/*
 * Holds one review of an order: order, provider and customer ids, the time, three integer
 * sub-scores and the text. It is parceled field by field in declaration order. OrderDetail fills
 * it from the JSON key comm and embeds it in its own parcel through writeParcelable.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderComment implements Parcelable {
    public long id; // 评价id
    public long order_id; //评价订单id
    public long s_uid; // 服务商id
    public long c_uid; // 顾客ID
    public long ctime; // 评价时间
    public String ctime_str;//评价时间
    public int score_1; // 服务质量
    public int score_2; // 服务态度
    public int score_3; // 环境卫生
    public String content; // 评价内容

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.order_id);
        dest.writeLong(this.s_uid);
        dest.writeLong(this.c_uid);
        dest.writeLong(this.ctime);
        dest.writeString(this.ctime_str);
        // The three scores are independent ints written back to back. No range check or total is
        // computed here.
        dest.writeInt(this.score_1);
        dest.writeInt(this.score_2);
        dest.writeInt(this.score_3);
        dest.writeString(this.content);
    }

    public OrderComment() {
    }

    /**
     * Package-private, so only CREATOR and code in the same package rebuild instances from a
     * Parcel. The reads mirror writeToParcel exactly.
     */
    OrderComment(Parcel in) {
        this.id = in.readLong();
        this.order_id = in.readLong();
        this.s_uid = in.readLong();
        this.c_uid = in.readLong();
        this.ctime = in.readLong();
        this.ctime_str = in.readString();
        this.score_1 = in.readInt();
        this.score_2 = in.readInt();
        this.score_3 = in.readInt();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<OrderComment> CREATOR = new OrderCommentCreator();

    static final class OrderCommentCreator implements Parcelable.Creator<OrderComment> {
        @Override
        public OrderComment createFromParcel(Parcel source) {
            return new OrderComment(source);
        }

        @Override
        public OrderComment[] newArray(int size) {
            return new OrderComment[size];
        }
    }
}
