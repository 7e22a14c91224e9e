package com.zenvavex.base.common;

import android.os.Environment;

/**
 * The app's folder on external storage and the files kept there.
 */
public final class AppPathConfig {

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/amigo/";

    /** The head picture as ClipPicActivity saves it after clipping. */
    public static final String CLIPPED_PHOTO_PATH = ROOT_PATH + "clipped_head_pic.jpg";

    /** The clipped head picture that the profile screen shows and uploads: the file above. */
    public static final String CLIP_PHOTO_PATH = CLIPPED_PHOTO_PATH;

    private AppPathConfig() {
    }
}
