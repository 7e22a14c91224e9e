package com.zenvavex.base.db;

import android.content.Context;

import com.ralvarex.db.DbUtils;

/**
 * The app's media database: reminds, chat friends and local photos.
 */
public class AmigoMediaDbConfig extends DbUtils.DaoConfig {

    public AmigoMediaDbConfig(Context context) {
        super(context, "amigo_media.db", 1);
    }
}
