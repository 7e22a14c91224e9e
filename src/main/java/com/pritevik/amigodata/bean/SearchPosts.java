/*
 * Jackson binding for a search response carrying post results: the JSON "list" fills datas with
 * Post objects. note_count, post_count, user_count and page are kept as the strings received, and
 * nothing here parses the counts or page into numbers.
 */
package com.pritevik.amigodata.bean;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(
   ignoreUnknown = true
)
@JsonInclude(
   JsonInclude.Include.NON_NULL
)
public final class SearchPosts {
   private String note_count = "";
   private String post_count = "";
   private String user_count = "";
   private String page = "";
   /**
    * The JSON key is "list", not "datas". When it is missing, datas stays null, since the field
    * has no default and setDatas accepts null.
    */
   @JsonProperty("list")
   private ArrayList<Post> datas;

   public final String getNote_count() {
      return this.note_count;
   }

   /**
    * The four string setters reject null, so a JSON null for any of them fails binding instead of
    * being stored.
    */
   public final void setNote_count(String note_count) {
      Intrinsics.checkParameterIsNotNull(note_count, "<set-?>");
      this.note_count = note_count;
   }

   public final String getPost_count() {
      return this.post_count;
   }

   public final void setPost_count(String post_count) {
      Intrinsics.checkParameterIsNotNull(post_count, "<set-?>");
      this.post_count = post_count;
   }

   public final String getUser_count() {
      return this.user_count;
   }

   public final void setUser_count(String user_count) {
      Intrinsics.checkParameterIsNotNull(user_count, "<set-?>");
      this.user_count = user_count;
   }

   public final String getPage() {
      return this.page;
   }

   public final void setPage(String page) {
      Intrinsics.checkParameterIsNotNull(page, "<set-?>");
      this.page = page;
   }

   public final ArrayList<Post> getDatas() {
      return this.datas;
   }

   public final void setDatas(ArrayList<Post> datas) {
      this.datas = datas;
   }
}
