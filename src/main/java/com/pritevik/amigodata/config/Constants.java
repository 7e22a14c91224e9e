/*
 * Groups app-wide preference keys, server URLs and numeric defaults as static constants in nested
 * holder classes. The outer class and most holders have a private constructor that stores this
 * into a public static instance field. A static block calls that constructor once, when the class
 * loads. ApiUrls also sets the success code in its constructor, and AppException reads it through
 * ApiUrls.instance.
 */
package com.pritevik.amigodata.config;

public final class Constants {


    private Constants() {
        instance = this;
    }

    /**
     * This null initializer must stay above the static block: static initializers run in textual
     * order, so placed below it would clear the instance just created.
     */
    public static Constants instance = null;

    static {
        new Constants();
    }

    public static final class PrefKeys {
        private PrefKeys() {
            instance = this;
        }

        public static final String prefName = "amigo_setting";

        public static final String draftPrefName = "draft_preference";


        public static final String currentTokenKey = "current_token";
        public static final String currentXtokenKey = "current_xtoken";

        public static final String ringSwitchKey = "ring_swtich";
        public static final String vartorSwitchKey = "vartor_swtich";

        /**
         * Pattern with one %s. For example, String.format(draftKeyFormat, "42") gives
         * "draft_key_42".
         */
        public static final String draftKeyFormat = "draft_key_%s";

        public static final String mainSearchHistoryKey = "main_search_history_keys";
        public static final String mainSearchHotKey = "main_search_hot_keys";
        public static final String userSearchHotKey = "user_search_hot_keys";
        public static final String userSearchHistoryKey = "user_search_hisotry_keys";

        public static final String redTimeKey = "redtime";
        public static final String feedCountKey = "feed_count";
        public static final String advertJsonKey = "advert_json";

        public static final String updateDownloadIdKey = "update_download_id";

        public static PrefKeys instance = null;

        static {
            new PrefKeys();
        }
    }

    public static final class ApiUrls {

        // The system property amigo.api.host points the app at another server (the stand-in in stubs/server).
        public static final String host = System.getProperty("amigo.api.host", "http://rest.service.example");

        /**
         * Retrofit requires a base URL ending in "/". Relative interface paths such as
         * "notes/post" are appended to it, giving host + "/index.php/api/notes/post".
         */
        public static final String baseUrl = host + "/index.php/api/";
        public static final String useCacheHeader = "useCache";

        /**
         * The %s is filled with the note id; postUrlTemplate below takes the post id the same way.
         */
        public static final String noteUrlTemplate = host + "/home/index/note?note_id=%s";
        public static final String postUrlTemplate = host + "/home/index/post?post_id=%s";

        public static final String copyrightUrl = host + "/api/site/copyright";


        public static ApiUrls instance = null;

        static {
            new ApiUrls();
        }

        private ApiUrls() {
            instance = this;
            successCode = "0";
        }


        /**
         * This field has no initializer, so the value the constructor stores during the static
         * block survives. An initializer here would run after that block and overwrite the value.
         */
        private static String successCode;

        /**
         * An instance method reading a static field, so callers reach it through ApiUrls.instance.
         */
        public final String getSuccessCode() {
            return successCode;
        }
    }

    public static final class DefaultValues {

        public static final String osName = "android";
        public static final boolean debugEnabled = false;

        public static final int pageSize = 20;
        public static final int maxCount = 50;
        public static final int maxLength = 200;

        public static final int retryCount = 9;
        public static final long timeoutMillis = 300;

        public static final int startOffset = 0;

        private DefaultValues() {
            instance = this;
        }

        public static DefaultValues instance = null;

        static {
            new DefaultValues();
        }
    }
}
