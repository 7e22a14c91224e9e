/*
 * Keeps one chat session entry, with its last message and element objects, as a Serializable keyed
 * by name alone. equals and hashCode both use only name, so sessions with the same name collapse
 * into one in sets and maps whatever their time, message or unread count.
 */
package com.zenvavex.base.bean;

import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import java.io.Serializable;

public class SessionEntity implements Serializable{
    public String name = null;
    public String nick = null;
    public TIMMessage message;
    public long time;
    public long unReadNum;
    public String msg;
    public boolean bGroupMsg;
    public  int avatar;
    public long count;
    public String header;
    public TIMElem elem;
    public TIMElem customElem;

    public SessionEntity() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionEntity that = (SessionEntity) o;

        // Compares names with nulls handled: two null names are equal, and a null name never
        // equals a non-null one.
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

}
