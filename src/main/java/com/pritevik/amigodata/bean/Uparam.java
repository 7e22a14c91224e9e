/*
 * A pair of color and value strings that Jackson reads from JSON and that Java serialization can
 * carry because the class is Serializable. Both start at "" and are guarded against null by their
 * setters.
 */
package com.pritevik.amigodata.bean;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Uparam implements Serializable {

  private String color;
  private String value;

  public final String getColor() {
    return color;
  }

  public final void setColor(String color) {
    // A null argument throws here, which keeps both fields non-null.
    Intrinsics.checkParameterIsNotNull(color, "<set-?>");
    this.color = color;
  }

  public final String getValue() {
    return value;
  }

  public final void setValue(String value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.value = value;
  }


  public Uparam() {
    color = "";
    value = "";
  }

}
