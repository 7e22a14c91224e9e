/*
 * A JSON container holding a list of topics plus ctime and newest_count strings. It is not
 * Parcelable, so it is built through Jackson or its setters.
 */
package com.pritevik.amigodata.bean;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class TopicList {

  /**
   * Binds this field to the JSON key "list" rather than to "topics".
   */
  @JsonProperty("list")
  private ArrayList<Topic> topics;
  private String ctime;
  private String newest_count;

  public final ArrayList<Topic> getTopics() {
    return topics;
  }

  /**
   * Unlike the string setters, this accepts null. topics also stays null until set, since the
   * constructor leaves it unassigned.
   */
  public final void setTopics(ArrayList<Topic> arrayList) {
    topics = arrayList;
  }

  public final String getCtime() {
    return ctime;
  }

  public final void setCtime(String ctime) {
    Intrinsics.checkParameterIsNotNull(ctime, "<set-?>");
    this.ctime = ctime;
  }

  public final String getNewest_count() {
    return newest_count;
  }

  public final void setNewest_count(String newest_count) {
    Intrinsics.checkParameterIsNotNull(newest_count, "<set-?>");
    this.newest_count = newest_count;
  }


  public TopicList() {
    ctime = "";
    newest_count = "";
  }

}
