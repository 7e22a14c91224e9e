/*
 * Jackson binding for a page of posts: the JSON property "list" fills posts, while ctime and
 * collect are kept as strings.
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
public final class PostList {
   /**
    * Renames the property, so JSON must use "list"; a "posts" key would be skipped as unknown.
    */
   @JsonProperty("list")
   private ArrayList<Post> posts;
   private String ctime = "";
   private String collect = "";

   public final ArrayList<Post> getPosts() {
      return this.posts;
   }

   public final void setPosts(ArrayList<Post> posts) {
      this.posts = posts;
   }

   public final String getCtime() {
      return this.ctime;
   }

   /**
    * The ctime and collect setters reject null. posts has no default and may stay null when the
    * JSON omits the list.
    */
   public final void setCtime(String ctime) {
      Intrinsics.checkParameterIsNotNull(ctime, "<set-?>");
      this.ctime = ctime;
   }

   public final String getCollect() {
      return this.collect;
   }

   public final void setCollect(String collect) {
      Intrinsics.checkParameterIsNotNull(collect, "<set-?>");
      this.collect = collect;
   }
}
