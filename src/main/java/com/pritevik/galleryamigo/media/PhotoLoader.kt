/*
 * Reads image rows from the platform media store into PhotoInfo and PhotoFolderInfo values, and
 * starts a camera capture into a new file on external storage. loadAlbums and queryPhoto run the
 * same column projection sorted newest first by date taken, keep only rows whose file exists and
 * is non-empty, and close the cursor in a finally block. captureImage calls hasStorage first, then
 * builds a file URI and launches the camera with request code
 * SelectPhotoActivity.REQUEST_TAKE_PHOTO.
 */
package com.pritevik.galleryamigo.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoFolderInfo;
import com.pritevik.galleryamigo.model.PhotoInfo;

import java.io.File;

/**
 * 单例
 */
object PhotoLoader {

    /**
     * The result always has at least one entry: the all-images album at index 0 with bucket ID 0,
     * even when no rows match. Each kept photo goes into both that album and its bucket's album.
     * For example, rows A (bucket 5), B (bucket 7) and C (bucket 5) give [all: A, B, C; 5: A, C;
     * 7: B].
     */
    @Throws(Exception::class)
    fun loadAlbums(context: Context?): MutableList<PhotoFolderInfo> {
        var albumList = mutableListOf<PhotoFolderInfo>()
        val columns = arrayOf(
                MediaStore.Images.Media._ID
                , MediaStore.Images.Media.BUCKET_ID
                , MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                , MediaStore.Images.Media.DATA
                , MediaStore.Images.Media.DATE_TAKEN
                , MediaStore.Images.Media.ORIENTATION
                , MediaStore.Images.Thumbnails.DATA)
        var allPhotoAlbum: PhotoFolderInfo? = PhotoFolderInfo(0, "全部图片", null, mutableListOf<PhotoInfo>())
        // Adding the all-images album before any bucket album keeps it first in the list.
        albumList.add(allPhotoAlbum!!)
        // Maps each bucket ID to its album, so later rows of the same bucket reuse that album
        // instead of adding a second entry to albumList.
        var folderMap = mutableMapOf<Int, PhotoFolderInfo>()
        //通过这个cursor可以获取到所有SD卡的图片
        val cursor: Cursor = MediaStore.Images.Media.query(context?.contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "",null, MediaStore.Images.Media.DATE_TAKEN + " DESC")
        try {
            //循环遍历
            var nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            var idIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)
            while (cursor.moveToNext()) {
                var bucketID = cursor.getInt(idIndex)
                var bucketName = cursor.getString(nameIndex)
                val dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                val thumbIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA)
                var imageID = cursor.getInt(imageIdIndex)
                var imagePath: String = cursor.getString(dataIndex)
                var thumbnailPath: String = cursor.getString(thumbIndex)
                val imageFile = File(imagePath)
                // Rows whose file is missing or zero length are skipped. A bucket that holds only
                // such rows therefore gets no album at all.
                if (imageFile.exists() && imageFile.length() > 0) {
                    var photoInfo = PhotoInfo(imageID, imagePath, thumbnailPath, 0, 0)
                    // Rows arrive newest first, so the newest kept photo becomes the cover of the
                    // all-images album.
                    if(allPhotoAlbum!!.coverPhoto == null) {
                        allPhotoAlbum!!.coverPhoto = photoInfo
                    }
                    allPhotoAlbum!!.photos?.add(photoInfo)
                    var tempAlbum = folderMap[bucketID]
                    if(tempAlbum == null) {
                        // The photo that creates a bucket album becomes its cover. That is the
                        // bucket's newest kept photo, and it is also added as the first item of
                        // the album's photo list below.
                        tempAlbum = PhotoFolderInfo(bucketID, bucketName, photoInfo, mutableListOf<PhotoInfo>())
                        folderMap[bucketID] = tempAlbum
                        albumList.add(tempAlbum)
                    }
                    tempAlbum?.photos?.add(photoInfo)
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close()
        }
        return albumList
    }

    /**
     * Returns the last qualifying row of the URI's result, or null when no row has an existing,
     * non-empty file. The bucket, date and orientation columns are queried here but not read.
     */
    fun queryPhoto(context: Context?, uri: Uri) : PhotoInfo? {
        var photoInfo:PhotoInfo? = null
        val columns = arrayOf(
                MediaStore.Images.Media._ID
                , MediaStore.Images.Media.BUCKET_ID
                , MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                , MediaStore.Images.Media.DATA
                , MediaStore.Images.Media.DATE_TAKEN
                , MediaStore.Images.Media.ORIENTATION
                , MediaStore.Images.Thumbnails.DATA)
        val cursor: Cursor = MediaStore.Images.Media.query(context?.contentResolver,
                uri, columns, "",null, MediaStore.Images.Media.DATE_TAKEN + " DESC")
        try {
        while (cursor.moveToNext()) {
            val dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val thumbIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA)
            var imageID = cursor.getInt(idIndex)
            var imagePath: String = cursor.getString(dataIndex)
            var thumbnailPath: String = cursor.getString(thumbIndex)
            val imageFile = File(imagePath)
            if (imageFile.exists() && imageFile.length() > 0) {
                photoInfo = PhotoInfo(imageID, imagePath, thumbnailPath, 0, 0)
            }
        }
        } finally {
            cursor.close()
        }
        return photoInfo
    }

    /** External storage can be written: it is emulated (always there) or mounted. */
    fun hasStorage(): Boolean = Environment.isExternalStorageEmulated()
            || Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    fun captureImage(act: Activity?): Uri? {
        var imageUri: Uri? = null
        // The URI is returned so the caller can read the file when the capture result arrives. It
        // is null when external storage is neither emulated nor mounted.
        if(hasStorage()) {
            // The file sits in the root of external storage. Its name is IMG followed by the
            // current time in milliseconds and .jpg.
            imageUri = Uri.fromFile(File(
                    Environment.getExternalStorageDirectory().absolutePath + File.separator,
                    "IMG" + System.currentTimeMillis() + ".jpg"))
            var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // EXTRA_OUTPUT asks the camera app to write the full-size image to this URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            // When act is null, no activity is started, but the URI is still returned.
            act?.startActivityForResult(intent, SelectPhotoActivity.REQUEST_TAKE_PHOTO)
        } else {
            Toast.makeText(act, "没有存储空间", Toast.LENGTH_SHORT).show()
        }
        return imageUri
    }

}
