package com.zenvavex.base.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Keeps the last response of a screen (a text under a key) in the app's cache folder, so the
 * screen can show it at once on its next start. AppSetup.init gives it that folder.
 */
public final class CacheManager {

    private static final CacheManager instance = new CacheManager();
    private File dir;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        dir = new File(context.getCacheDir(), "responses");
        dir.mkdirs();
    }

    public synchronized void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text kept under key, or null when there is none. */
    public synchronized String get(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public String getString(String key) {
        return get(key);
    }

    private File file(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
