/*
 * Declares site, search and a few cross-area endpoints, such as users/params, friendship/findusers
 * and reminds/reminds, as Retrofit methods that return RxJava Observables. Most paths are relative
 * to the base URL. Paths that begin with "/" resolve against the host root instead. DefaultArgs
 * supplies fixed values for omitted arguments by testing bits of a flags mask, then calls the
 * matching interface method.
 */
package com.pritevik.amigodata.api;

import com.pritevik.amigodata.util.net.ApiResult;
import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface SiteApi {

    /**
     * Because of the leading slash, Retrofit replaces the base URL's path with this one, so the
     * full /index.php/api/ prefix has to be written out here.
     */
    @POST("/index.php/api/site/getver")
    Observable<JsonNode> getVersion(@Query("ac") String ac);

    @POST("site/indexads")
    Observable<JsonNode> getIndexAds(@Query("size") String size);

    @POST("site/report")
    Observable<JsonNode> report(@Query("token") String token, @Query("type") String type, @Query("uid") String uid, @Query("content") String content);

    @POST("site/appindex2")
    Observable<ApiResult<JsonNode>> getAppIndex(@Query("token") String token, @Query("page") String page, @Header("useCache") boolean useCache);

    @POST("site/search")
    Observable<JsonNode> search(@Query("keyword") String keyword, @Query("page") String page, @Query("type") String type);

    final class DefaultArgs {

        @POST("site/search")
        public static Observable getMainSearchTopicRequest(SiteApi self, String keyword, String page, String type, int flags, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMainSearchTopicRequest");
            }
            return self.search(keyword, page, ((flags & 4) != 0) ? "1" : type);
        }

        @POST("site/search")
        public static Observable getMainSearchPostRequest(SiteApi self, String keyword, String page, String type, int flags, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMainSearchPostRequest");
            }
            return self.searchPosts(keyword, page, ((flags & 4) != 0) ? "2" : type);
        }

        @POST("site/indexads")
        public static Observable getAppdAvertRequest(SiteApi self, String size, int flags, Object unused) {
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAppdAvertRequest");
            }
            return self.getIndexAds(((flags & 1) != 0) ? "720x1280" : size);
        }
    }

    @POST("site/search")
    Observable<JsonNode> searchPosts(@Query("keyword") String keyword, @Query("page") String page, @Query("type") String type);

    @POST("users/params")
    Observable<ApiResult<JsonNode>> getUserParams(@Query("token") String token, @Query("ctime") String ctime, @Header("useCache") boolean useCache);

    @POST("site/gethotkeyword")
    Observable<JsonNode> getHotKeywords(@Query("token") String token);

    /**
     * Shares the friendship/findusers path with FriendshipApi.findUsers but sends a keyword, has
     * no useCache header and returns the raw JsonNode.
     */
    @POST("friendship/findusers")
    Observable<JsonNode> findUsersByKeyword(@Query("token") String token, @Query("keyword") String keyword, @Query("page") String page);

    @POST("reminds/reminds")
    Observable<JsonNode> getReminds(@Query("token") String token);
}
