/*
 * Holds one friend record read from JSON, with string fields that default to empty, nullable
 * Headimg and School objects, and one derived check, isVMark, that reads utype. Unknown JSON
 * properties are ignored, and null properties are left out when writing.
 */
package com.pritevik.amigodata.bean;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties( ignoreUnknown =true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Friend {
    private String city = "";
    private String collect = "";
    private String id = "";
    private String intro = "";
    private String remark = "";
    private String uid = "";
    /**
     * Headimg and School have no default and their setters do no checks, so both may be null after
     * binding.
     */
    private Headimg headimg;
    private School school;
    private String uname = "";

    /**
     * Read by isVMark. Its empty default makes isVMark return false.
     */
    private String utype = "";

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        // Throws on null, so a JSON null for any string property fails binding instead of being
        // stored.
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final String getUid() {
        return this.uid;
    }

    public final void setUid(String uid) {
        Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
        this.uid = uid;
    }

    public final String getUname() {
        return this.uname;
    }

    public final void setUname(String uname) {
        Intrinsics.checkParameterIsNotNull(uname, "<set-?>");
        this.uname = uname;
    }

    public final String getCity() {
        return this.city;
    }

    public final void setCity(String city) {
        Intrinsics.checkParameterIsNotNull(city, "<set-?>");
        this.city = city;
    }

    public final String getIntro() {
        return this.intro;
    }

    public final void setIntro(String intro) {
        Intrinsics.checkParameterIsNotNull(intro, "<set-?>");
        this.intro = intro;
    }

    public final String getCollect() {
        return this.collect;
    }

    public final void setCollect(String collect) {
        Intrinsics.checkParameterIsNotNull(collect, "<set-?>");
        this.collect = collect;
    }

    public final Headimg getHeadimg() {
        return this.headimg;
    }

    public final void setHeadimg(Headimg headimg) {
        this.headimg = headimg;
    }

    public final School getSchool() {
        return this.school;
    }

    public final void setSchool(School school) {
        this.school = school;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setRemark(String remark) {
        Intrinsics.checkParameterIsNotNull(remark, "<set-?>");
        this.remark = remark;
    }

    public final String getUtype() {
        return this.utype;
    }

    public final void setUtype(String utype) {
        Intrinsics.checkParameterIsNotNull(utype, "<set-?>");
        this.utype = utype;
    }

    /**
     * Returns true only when utype is exactly "3" or "9". areEqual compares with equals and
     * tolerates a null operand, so utype "3" gives true, while "" or "03" gives false, because no
     * numeric parsing is done.
     */
    public final boolean isVMark() {
        return Intrinsics.areEqual(this.utype, "3") || Intrinsics.areEqual(this.utype, "9");
    }
}
