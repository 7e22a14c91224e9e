/*
 * Declares the notes endpoints as Retrofit methods that return RxJava Observables. Methods marked
 * @FormUrlEncoded send their @Field arguments, including the token, in the POST body; the rest put
 * everything in the URL query. Several methods post to the same path, such as notes/notes or
 * notes/posts, and differ only in which query parameters they send. The nested DefaultArgs class
 * holds a static helper that substitutes a default argument chosen by a bit mask and then
 * delegates to an interface method.
 */
package com.pritevik.amigodata.api;

import com.pritevik.amigodata.bean.PostList;
import com.pritevik.amigodata.util.net.ApiResult;
import com.fasterxml.jackson.databind.JsonNode;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface NoteApi {

    @POST("notes/notetypes")
    Observable<ApiResult<JsonNode>> getNoteTypes(@Query("token") String token, @Header("useCache") boolean useCache);

    @POST("notes/post")
    Observable<JsonNode> getPost(@Query("token") String token, @Query("post_id") String postId);

    @FormUrlEncoded
    @POST("notes/addcomment")
    Observable<JsonNode> addComment(@Field("token") String token, @Field("post_id") String postId, @Field("at_uid") String atUid, @Field("content") String content);

    /**
     * getUserNotes, getCollectedNotes and getNotesBySubject post to this same notes/notes path;
     * only the query parameters sent (type_id, uid, collect or subject_id) tell the requests
     * apart.
     */
    @POST("notes/notes")
    Observable<ApiResult<JsonNode>> getNotesByType(@Query("token") String token, @Query("type_id") String typeId, @Query("ctime") String ctime, @Header("useCache") boolean useCache);

    @FormUrlEncoded
    @POST("notes/addnote")
    Observable<JsonNode> addNote(@Field("token") String token, @Field("title") String title, @Field("type_id") String typeId, @Field("desc") String desc, @Field("banner") String banner);

    @POST("notes/notes")
    Observable<JsonNode> getUserNotes(@Query("token") String token, @Query("uid") String uid, @Query("ctime") String ctime);

    /**
     * getUserPosts and getNotePosts share notes/posts and deserialize into ApiResult<PostList>
     * rather than a JsonNode, so their response mapping depends on the PostList bean.
     */
    @POST("notes/posts")
    Observable<ApiResult<PostList>> getUserPosts(@Query("token") String token, @Query("uid") String uid, @Query("ctime") String ctime, @Header("useCache") boolean useCache);

    @POST("notes/note")
    Observable<ApiResult<JsonNode>> getNote(@Query("token") String token, @Query("note_id") String noteId, @Header("useCache") boolean useCache);

    @POST("notes/parisepost")
    Observable<JsonNode> praisePost(@Query("token") String token, @Query("post_id") String postId);

    @FormUrlEncoded
    @POST("notes/addpost")
    Observable<JsonNode> addPost(@Field("token") String token, @Field("note_id") String noteId, @Field("content") String content);

    @POST("notes/posts")
    Observable<ApiResult<PostList>> getNotePosts(@Query("token") String token, @Query("note_id") String noteId, @Query("ctime") String ctime, @Header("useCache") boolean useCache);

    @FormUrlEncoded
    @POST("notes/collect")
    Observable<JsonNode> collectNote(@Field("token") String token, @Field("note_id") String noteId, @Field("ac") String ac);

    @FormUrlEncoded
    @POST("notes/modifynote")
    Observable<JsonNode> modifyNote(@Field("token") String token, @Field("note_id") String noteId, @Field("desc") String desc, @Field("banner") String banner);

    @POST("notes/notes")
    Observable<JsonNode> getCollectedNotes(@Query("token") String token, @Query("ctime") String ctime, @Query("collect") String collect);

    @POST("notes/removepost")
    Observable<JsonNode> removePost(@Query("token") String token, @Query("post_id") String postId);

    @POST("notes/comments")
    Observable<ApiResult<JsonNode>> getComments(@Query("token") String token, @Query("post_id") String postId, @Query("ctime") String ctime, @Header("useCache") boolean useCache);

    @FormUrlEncoded
    @POST("notes/removecomment")
    Observable<JsonNode> removeComment(@Field("token") String token, @Field("comment_id") String commentId);

    /**
     * Static helpers that receive the interface instance as self plus a flags mask, where a set
     * bit marks an omitted argument whose default is filled in.
     */
    final class DefaultArgs {

        @POST("notes/notes")
        public static Observable getCollectTopics(NoteApi self, String token, String ctime, String collect, int flags, Object unused) {
            // Callers must pass null as the last argument; any other value throws before a request
            // is built.
            if (unused != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCollectTopics");
            }
            return self.getCollectedNotes(token, ctime, ((flags & 4) != 0) ? "1" : collect);
        }
    }

    /**
     * Unlike the other ApiResult reads, this method sends no useCache header.
     */
    @POST("notes/notes")
    Observable<ApiResult<JsonNode>> getNotesBySubject(@Query("token") String token, @Query("subject_id") String subjectId);

    @POST("notes/joinedusers")
    Observable<ApiResult<JsonNode>> getJoinedUsers(@Query("token") String token, @Query("note_id") String noteId, @Query("page") String page, @Header("useCache") boolean useCache);
}
