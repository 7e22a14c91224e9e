/*
 * Holds one folder's id, name, cover photo and photo list as a value object. The constructor fills
 * all four fields and only the cover photo can be replaced afterwards. equals, hashCode and
 * toString all cover every field, including folderId, which has no getter.
 */
package com.pritevik.galleryamigo.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * The PhotoFolderInfo gives access to the list of photos and cover photo
 * of a folder.
 */
public final class PhotoFolderInfo {

  private int folderId;

  private String folderName;

  private PhotoInfo coverPhoto;

  private List<PhotoInfo> photos;

  /**
   * Rejects a null folderName through the Kotlin runtime check, while coverPhoto and photos may be
   * null; the list reference is stored as given.
   */
  public PhotoFolderInfo(int folderId, String folderName, PhotoInfo coverPhoto, List<PhotoInfo> photos) {
    Intrinsics.checkParameterIsNotNull(folderName, "folderName");
    this.folderId = folderId;
    this.folderName = folderName;
    this.coverPhoto = coverPhoto;
    this.photos = photos;
  }

  /**
   * Get the name of the folder
  */
  public final String getFolderName() {
    return folderName;
  }

  /**
   * Set the cover photo of the folder
   */
  public final void setCoverPhoto(PhotoInfo coverPhoto) {
    this.coverPhoto = coverPhoto;
  }

  /**
   * get the folder cover photo
   */
  public final PhotoInfo getCoverPhoto() {
    return coverPhoto;
  }

  /**
   * Get folder photos
   */
  public final List<PhotoInfo> getPhotos() {
    // Returns the stored list itself, so any change made to that list also shows in equals and
    // hashCode.
    return photos;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof PhotoFolderInfo)) return false;

    PhotoFolderInfo photoFolderInfo = (PhotoFolderInfo) other;
    if (folderId != photoFolderInfo.folderId) return false;
    if (!Intrinsics.areEqual((Object) folderName, (Object) photoFolderInfo.folderName)) return false;
    // areEqual treats two nulls as equal, so folders without a cover or a list can still match.
    if (!Intrinsics.areEqual(coverPhoto, photoFolderInfo.coverPhoto)) return false;
    if (!Intrinsics.areEqual(photos, photoFolderInfo.photos)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Folds the fields as ((folderId*31 + nameHash)*31 + coverHash)*31 + photosHash, using 0 for a
    // null field; e.g. folderId 1, name hash 5, no cover and no list gives 31, then 1116, then
    // 34596.
    int hash = folderId * 31;
    String str = folderName;
    hash = ((str != null ? str.hashCode() : 0) + hash) * 31;
    hash = ((coverPhoto != null ? coverPhoto.hashCode() : 0) + hash) * 31;
    return hash + (photos != null ? photos.hashCode() : 0);
  }

  @Override
  public String toString() {
    return "PhotoFolderInfo(folderId=" + folderId + ", folderName=" + folderName + ", " +
           "coverPhoto=" + coverPhoto + ", photos=" + photos + ")";
  }
}
