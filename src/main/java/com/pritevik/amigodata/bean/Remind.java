/*
 * Jackson-bound, Java-serializable record of one reminder entry, with twelve string fields, a list
 * of Uparam values and two int fields, read and isnew. Every string starts empty, and its setter
 * rejects null through the Kotlin runtime check. Unknown JSON properties are skipped, and null
 * fields are left out when Jackson writes the object.
 */
package com.pritevik.amigodata.bean;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(
   ignoreUnknown = true
)
@JsonInclude(
   JsonInclude.Include.NON_NULL
)
public final class Remind implements Serializable {
   /**
    * Java serialization covers every field here, so serializing a Remind with a non-empty uparam
    * list needs Uparam itself to be serializable.
    */
   private String id = "";
   private String icon_type = "";
   private String name = "";
   private String desc = "";
   private String op = "";
   private String op_type = "";
   private String cid = "";
   private String url = "";
   private String uid = "";
   private String puid = "";
   /**
    * ctime and ctime_str are independent strings; setting one does not change the other.
    */
   private String ctime = "";
   private String ctime_str = "";
   /**
    * Has no default, and its setter accepts null, so getUparam returns null until a list is set,
    * including when the JSON lacks it.
    */
   private ArrayList<Uparam> uparam;
   /**
    * read starts at 0 and isnew at 1. Both setters take any int with no range check.
    */
   @JsonIgnoreProperties
   private int read;
   @JsonIgnoreProperties
   private int isnew = 1;

   public final String getId() {
      return this.id;
   }

   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final String getIcon_type() {
      return this.icon_type;
   }

   public final void setIcon_type(String icon_type) {
      Intrinsics.checkParameterIsNotNull(icon_type, "<set-?>");
      this.icon_type = icon_type;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      Intrinsics.checkParameterIsNotNull(name, "<set-?>");
      this.name = name;
   }

   public final String getDesc() {
      return this.desc;
   }

   public final void setDesc(String desc) {
      Intrinsics.checkParameterIsNotNull(desc, "<set-?>");
      this.desc = desc;
   }

   public final String getOp() {
      return this.op;
   }

   public final void setOp(String op) {
      Intrinsics.checkParameterIsNotNull(op, "<set-?>");
      this.op = op;
   }

   public final String getOp_type() {
      return this.op_type;
   }

   public final void setOp_type(String op_type) {
      Intrinsics.checkParameterIsNotNull(op_type, "<set-?>");
      this.op_type = op_type;
   }

   public final String getCid() {
      return this.cid;
   }

   public final void setCid(String cid) {
      Intrinsics.checkParameterIsNotNull(cid, "<set-?>");
      this.cid = cid;
   }

   public final String getUrl() {
      return this.url;
   }

   public final void setUrl(String url) {
      Intrinsics.checkParameterIsNotNull(url, "<set-?>");
      this.url = url;
   }

   public final String getUid() {
      return this.uid;
   }

   public final void setUid(String uid) {
      Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
      this.uid = uid;
   }

   public final String getPuid() {
      return this.puid;
   }

   public final void setPuid(String puid) {
      Intrinsics.checkParameterIsNotNull(puid, "<set-?>");
      this.puid = puid;
   }

   public final String getCtime() {
      return this.ctime;
   }

   public final void setCtime(String ctime) {
      Intrinsics.checkParameterIsNotNull(ctime, "<set-?>");
      this.ctime = ctime;
   }

   public final String getCtime_str() {
      return this.ctime_str;
   }

   public final void setCtime_str(String ctime_str) {
      Intrinsics.checkParameterIsNotNull(ctime_str, "<set-?>");
      this.ctime_str = ctime_str;
   }

   public final ArrayList<Uparam> getUparam() {
      return this.uparam;
   }

   /**
    * Stores the given list reference as is.
    */
   public final void setUparam(ArrayList<Uparam> uparam) {
      this.uparam = uparam;
   }

   public final int getRead() {
      return this.read;
   }

   /**
    * read is not tied to isnew; changing one leaves the other as it was.
    */
   public final void setRead(int read) {
      this.read = read;
   }

   public final int getIsnew() {
      return this.isnew;
   }

   public final void setIsnew(int isnew) {
      this.isnew = isnew;
   }
}
