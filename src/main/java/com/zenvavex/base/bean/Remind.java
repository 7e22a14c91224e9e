/*
 * A plain Serializable notice record whose op_type is compared against the five constants here; it
 * has no Parcelable support. count carries the db Transient annotation, but Java serialization
 * still includes it because it lacks the transient keyword. isnew starts as true for instances
 * built with new.
 */
package com.zenvavex.base.bean;

import com.ralvarex.db.annotation.Transient;

import java.io.Serializable;

public class Remind implements Serializable {

    public static final int HTML = 1;
    public static final int COUPON = 2;
    public static final int YUYUE = 3;
    public static final int ORDER = 4;
    public static final int DIALOG = 5;

    public long id;
    public long uid;
    public String name;
    public String url;
    public String icon_type;
    public String desc;
    public int op_type;
    public long ctime;
    public String ctime_str;
    public String op;
    public long cid;
    @Transient
    public long count;
    public boolean isnew = true;
}
