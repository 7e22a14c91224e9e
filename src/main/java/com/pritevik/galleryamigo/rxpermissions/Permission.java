/*
 * Pairs a permission name with whether it was granted, as an immutable value compared by both
 * fields.
 */
package com.pritevik.galleryamigo.rxpermissions;

/**
 * Data holder for permission name and whether it was granted or not.
 */
public class Permission {
  public final String name;
  public final boolean granted;

  public Permission(String name, boolean granted) {
    this.name = name;
    this.granted = granted;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing with getClass means an instance of a subclass never equals a plain Permission.
    if (o == null || getClass() != o.getClass()) return false;

    Permission that = (Permission) o;

    if (granted != that.granted) return false;
    return name.equals(that.name);
  }

  @Override public int hashCode() {
    // The name hash times 31, plus 1 when granted, so a granted and a denied entry for the same
    // name differ by exactly 1.
    int result = name.hashCode();
    result = 31 * result + (granted ? 1 : 0);
    return result;
  }

  @Override public String toString() {
    return "Permission{" +
        "name='" + name + '\'' +
        ", granted=" + granted +
        '}';
  }
}
