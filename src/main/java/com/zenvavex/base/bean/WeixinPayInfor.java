/*
 * Holds the payment parameters returned for one order as plain strings and moves them between
 * components as a Parcelable. The JSON key package reaches its field through the parser
 * annotation. The Parcel writer and reader handle the same six strings in the same order.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.parser.json.annotation.ParasNameProper;

/**
 * 微信支付返回的信息
 */
public class WeixinPayInfor implements Parcelable {

    public String appid;
    public String noncestr;
    /**
     * package is a reserved word in Java, so the JSON key package is mapped onto packageName by
     * the annotation.
     */
    @ParasNameProper(key = "package")
    public String packageName;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appid);
        dest.writeString(this.noncestr);
        dest.writeString(this.packageName);
        dest.writeString(this.partnerid);
        dest.writeString(this.prepayid);
        dest.writeString(this.sign);
    }

    public WeixinPayInfor() {
    }

    /**
     * Reads the six strings back in the order writeToParcel wrote them. A null written for any of
     * them comes back as null.
     */
    protected WeixinPayInfor(Parcel in) {
        this.appid = in.readString();
        this.noncestr = in.readString();
        this.packageName = in.readString();
        this.partnerid = in.readString();
        this.prepayid = in.readString();
        this.sign = in.readString();
    }

    public static final Parcelable.Creator<WeixinPayInfor> CREATOR = new Parcelable.Creator<WeixinPayInfor>() {
        @Override
        public WeixinPayInfor createFromParcel(Parcel source) {
            return new WeixinPayInfor(source);
        }

        @Override
        public WeixinPayInfor[] newArray(int size) {
            return new WeixinPayInfor[size];
        }
    };
}
