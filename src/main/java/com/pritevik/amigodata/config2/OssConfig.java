package com.pritevik.amigodata.config2;

/**
 * Holds only static constants. INSTANCE is created once, when the class first loads.
 */
public final class OssConfig {
    public static final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    public static final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    // The system property amigo.oss.bucket names the bucket of that store.
    public static final String bucket = System.getProperty("amigo.oss.bucket", "YOUR_BUCKET_NAME");
    // The system property amigo.oss.endpoint points uploads at another store (the stand-in in stubs/server).
    public static final String endpoint = System.getProperty("amigo.oss.endpoint", "http://oss-ap-southeast-1.aliyuncs.com");
    public static OssConfig INSTANCE;

    private OssConfig() {
        super();
    }

    static {
        OssConfig i = new OssConfig();
        INSTANCE = i;
    }
}
