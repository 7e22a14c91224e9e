/*
 * Wraps the note endpoints of NoteApi in RxJava 1 Observables for topics (notes), topic types,
 * posts and comments. Each public method creates the NoteApi client and chains flatMap stages: a
 * fetch mapper unwraps or checks the raw response through AmigoRestApi, and a parser turns the
 * JSON into bean types with AmigoRestApi.createObjectMapper(). Every chain subscribes on a new
 * thread and delivers on the Android main thread. Several reads also store their result in
 * AmigoRestApi.mMemoryCache under a key formatted with an id. addPost first uploads photos through
 * the inherited OSS helpers. modifyTopic starts its own request and also publishes the result on
 * EventBus.
 */
package com.pritevik.amigodata.repository

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pritevik.amigodata.api.NoteApi
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.amigodata.bean.Comment
import com.pritevik.amigodata.bean.Post
import com.pritevik.amigodata.bean.PostList
import com.pritevik.amigodata.bean.Topic
import com.pritevik.amigodata.bean.TopicList
import com.pritevik.amigodata.bean.TopicType
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.net.AmigoRestApi
import com.pritevik.amigodata.util.net.ApiResult
import com.pritevik.amigodata.util.net.MemoryCache
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.io.IOException
import java.io.StringWriter
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch

 /**
  * Service object built from a Context. Apart from modifyTopic, nothing reaches the network until
  * a caller subscribes to the returned Observable.
  */
 class TopicsService(context: Context): ActionBase(context), DataKeys {

    init {
        // Runs the inherited init before any request method can be called on this instance.
        init(context)
    }

    /**
     * Action names are getActionPrefix() plus a fixed suffix, so they share one prefix. The public
     * ones have private setters, so other classes can read them but not change them; modifyTopic
     * posts on modifyTopicAction.
     */
    companion object {
        private val userTopicsAction:String = getActionPrefix() + "get_user_topics_action"
        private val collectTopicsAction:String = getActionPrefix() + "get_collect_topics_action"

        private val topicTypesAction:String = getActionPrefix() + "get_topic_types_action"
        var addTopicAction:String = getActionPrefix() + "add_topic_action"
            private set
        private val postsAction:String = getActionPrefix() + "get_posts_action"
        private val userPostsAction:String = getActionPrefix() + "get_user_posts_action"
        var addPostAction:String = getActionPrefix() + "add_post_action"
            private set
        var deletePostAction:String = getActionPrefix() + "delete_post_action"
            private set
        var updatePostAction:String = getActionPrefix() + "update_post_action"
            private set
        private val cancelPariseAction:String = getActionPrefix() + "cancel_parise_post_action"
        private val commentsAction:String = getActionPrefix() + "get_comments_action"
        var addCommentAction:String = getActionPrefix() + "add_comment_action"
            private set
        var collectTopicAction:String = getActionPrefix() + "collect_topic_action"
            private set
        var deleteCommentAction:String = getActionPrefix() + "delete_comment_action"
            private set

        private val topicAction:String = getActionPrefix() + "get_topic_action"
        private val postAction:String = getActionPrefix() + "get_post_action"

        var modifyTopicAction: String = getActionPrefix() + "modify_topic_action"
            private set

        var reicTopicListAction: String = getActionPrefix() + "reic_topic_list_action"
            private set

    }

    /**
     * Overrides the inherited OSS client property and starts as null.
     */
    override var ossClient: OSS? = null

    /**
     * An empty ctime requests the first page; a non-empty ctime requests a later page. isMore is
     * passed to the endpoint unchanged.
     */
    fun getTopicList(uid:String?, type_id:String, ctime: String, isMore:Boolean):Observable<TopicList> {
        val ret:Observable<TopicList> = AmigoRestApi.client.create(NoteApi::class.java)
                .getNotesByType(uid, type_id, ctime, isMore)
                .flatMap(TopicListFetchMapper2)
                .flatMap(TopicListParser2)
                .doOnNext {
                    // Only the first page is cached
                    if (TextUtils.isEmpty(ctime)) {
                        // The key is MemoryCache.keyTopicListType formatted with type_id, so each
                        // topic type has one cached first page. A later page never replaces it.
                        AmigoRestApi.mMemoryCache.put(
                                String.format(MemoryCache.keyTopicListType, type_id),
                                it,
                                30)
                    }
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

     /**
      * Same parsing path as getTopicList, but the result is never written to the memory cache.
      */
     fun getTopicListBySubject(uid: String?, subject_id:String): Observable<TopicList> {
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .getNotesBySubject(uid, subject_id)
                 .flatMap(TopicListFetchMapper)
                 .flatMap(TopicListParser)
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * Unlike getTopicList, this endpoint yields a bare JsonNode, so it is validated with
      * checkResponse rather than unwrapped with handleResult.
      */
     fun getUserTopicList(uid:String?, id:String?, ctime: String):Observable<TopicList> {
        val ret:Observable<TopicList> = AmigoRestApi.client.create(NoteApi::class.java)
                .getUserNotes(uid, id, ctime)
                .flatMap(JsonFetchMapper)
                .flatMap(TopicListParser3)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

     /**
      * The third argument is always the literal "1". ctime may be null and is passed through.
      */
     fun getCollectTopicList(uid:String?, ctime:String?): Observable<TopicList> {
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .getCollectedNotes(uid, ctime, "1")
                 .flatMap(JsonFetchMapper11)
                 .flatMap(TopicListParser4)
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits the array found under the response's "list" field as a List of TopicType.
     */
    fun getTopicTypes(uid: String?, isMore:Boolean):Observable<List<TopicType>>{
        val ret:Observable<List<TopicType>> = AmigoRestApi.client.create(NoteApi::class.java)
                .getNoteTypes(uid, isMore)
                .flatMap(TopicTypeFetchMapper)
                .flatMap(TopicTypeMapper)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

     /**
      * Emits the created topic, parsed from "note", paired with the server's "msg" text.
      */
     fun addTopic(uid:String?, title:String?, typeId:String?, content:String?, image:String?):Observable<Pair<Topic, String>>{
        val ret:Observable<Pair<Topic, String>> = AmigoRestApi.client.create(NoteApi::class.java)
                .addNote(uid, title, typeId, content, image)
                .flatMap(JsonFetchMapper6)
                .flatMap(TopicMapper)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

     /**
      * photos are uploaded by buildPostJson when the result is subscribed, and the post is sent
      * once they are all stored; a failed upload fails the result and sends no post.
      */
     fun addPost(uid:String?, noteId:String?, content:String, photos: List<String>):Observable<Pair<Post, String>>{
        // defer sits upstream of subscribeOn, so buildPostJson runs on the new thread at subscribe
        // time. Without defer it would block the thread that called addPost while waiting on
        // uploads. Each new subscription uploads the photos again.
        val ret:Observable<Pair<Post, String>> = Observable.defer { AmigoRestApi.client.create(NoteApi::class.java)
                .addPost(uid, noteId, buildPostJson(content, photos)) }
                .flatMap(JsonFetchMapper5)
                .flatMap(PostMapper)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

    // Uploads every photo and returns the post body with the remote image names; throws when an upload fails
    private fun buildPostJson(content: String, photos: List<String>): String {
        // Remote names are added in photo order before any upload finishes, so "image" keeps the
        // same order as photos whatever order the callbacks arrive in.
        val ossFiles = ArrayList<String>()
        // One count per photo. With three photos, await returns after three callbacks, successes
        // and failures alike. With no photos the count is 0, await returns at once, and "image" is
        // an empty list.
        val uploads = CountDownLatch(photos.size)
        var failed = false
        photos.forEach {
            // resolveName produces the remote object name that is both uploaded to and sent in the
            // post body.
            val remoteName = resolveName(it)
            ossFiles.add(remoteName)
            uploadFile(it, remoteName,
                    {result: PutObjectResult, filePath: String ->
                        if (Constants.DefaultValues.debugEnabled) {
                            Log.d("TopicsServices", "upload " + it + "  result success")
                        }
                        // A success counts down exactly once, like the failure path below.
                        // Together they make the latch reach zero only when every upload has
                        // reported.
                        uploads.countDown()
                    },
                    {
                        if (Constants.DefaultValues.debugEnabled) {
                            Log.e("TopicsServices", "upload " + it + "  result fail")
                        }
                        // Only records the failure; the exception is raised after await, once all
                        // uploads have reported, and not inside this callback.
                        failed = true
                        uploads.countDown()
                    })
        }
        // Blocks the deferred subscription thread until every upload callback has fired.
        uploads.await()
        // Thrown inside the defer factory, this becomes onError of the returned Observable, so
        // addPost is never called on NoteApi.
        if (failed) throw IOException("图片上传失败")
        val mapper = ObjectMapper()
        val json = StringWriter()
        // LinkedHashMap keeps insertion order. Content "hi" with two photos serializes as
        // {"text":"hi","image":[name1,name2]}, where the names are resolveName results.
        val value = LinkedHashMap<String, Any>()
        value.put("text", content)
        value.put("image", ossFiles)
        mapper.writeValue(json, value)
        return json.toString()
    }

     /**
      * PostListMapper2 emits the ApiResult's data directly, without handleResult. The list is
      * cached for every page, whatever ctime holds.
      */
     fun getPosts(uid:String?, id:String?, ctime: String?, isMore:Boolean):Observable<PostList> {
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .getNotePosts(uid, id, ctime, isMore )
                 .flatMap(PostListMapper2)
                 .doOnNext {
                     // Keyed on the topic id through MemoryCache.keyTopicPostList, with 207 passed
                     // as the third argument.
                     AmigoRestApi.mMemoryCache.put(
                             String.format(MemoryCache.keyTopicPostList, id),
                             it!!,
                             207)
                 }
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * ErrorLogger prints the stack trace of any failure, and the error still reaches the
      * subscriber. Nothing is cached.
      */
     fun getUserPosts(uid:String?, id:String?, ctime:String?, isMore:Boolean):Observable<PostList> {
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .getUserPosts(uid, id, ctime, isMore)
                 .flatMap(PostListMapper)
                 .doOnError(ErrorLogger)
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
    }

     /**
      * Emits the checked response node unchanged; no bean is parsed.
      */
     fun deletePost(uid:String?, post_id:String):Observable<JsonNode>{
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .removePost(uid, post_id)
                 .flatMap(JsonFetchMapper10)
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
    }

     /**
      * Each call sends the same praisePost request. The response node is emitted unchanged after
      * checkResponse.
      */
     fun togglePraisePost(uid:String?, post_id:String):Observable<JsonNode>{
        val ret:Observable<JsonNode> = AmigoRestApi.client.create(NoteApi::class.java)
                .praisePost(uid, post_id)
                .flatMap(JsonFetchMapper3)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

     /**
      * Emits the parsed comments paired with the response's "ctime" text, which is an empty string
      * when absent. As with topics, only the first page (empty ctime) is cached.
      */
     fun getComments(uid:String?, post_id:String, ctime:String, isMore:Boolean):Observable<Pair<ArrayList<Comment>, String>>{
        val ret:Observable<Pair<ArrayList<Comment>, String>> = AmigoRestApi.client.create(NoteApi::class.java)
                .getComments(uid, post_id, ctime, isMore)
                .flatMap(JsonFetchMapper8)
                .flatMap(CommentListMapper)
                .doOnNext {
                    // Only the first page is cached
                    if (TextUtils.isEmpty(ctime)) {
                        // Keyed by post_id through MemoryCache.keyPostCommentList.
                        AmigoRestApi.mMemoryCache.put(
                                String.format(MemoryCache.keyPostCommentList, post_id),
                                it,
                                30)
                    }
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

     /**
      * Emits the created comment, parsed from "comment", paired with the server's "msg".
      */
     fun addComment(uid:String?, postId:String?, at_uid:String, content:String): Observable<Pair<Comment, String>>{
        val ret:Observable<Pair<Comment, String>> = AmigoRestApi.client.create(NoteApi::class.java)
                .addComment(uid, postId, at_uid, content)
                .flatMap(JsonFetchMapper4)
                .flatMap(CommentMapper)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        return ret
    }

     /**
      * ac is forwarded to collectNote unchanged; the response node is emitted after checkResponse.
      */
     fun collectTopic(uid:String?, note_id:String, ac:String): Observable<JsonNode>{
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .collectNote(uid, note_id, ac)
                 .flatMap(JsonFetchMapper7)
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * Emits the checked response node; commentId may be null and is passed through.
      */
     fun deleteComment(uid:String?, commentId:String?) : Observable<JsonNode>{
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .removeComment(uid, commentId)
                 .flatMap(JsonFetchMapper9)
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * Parses the "note" field into a Topic and caches it under MemoryCache.keyTopicInfo with id,
      * passing 7200 where the other reads pass 30 or 207.
      */
     fun getTopic(uid:String?, id:String?, isMore:Boolean):Observable<Topic> {
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .getNote(uid, id, isMore)
                 .flatMap(TopicFetchMapper)
                 .flatMap(TopicFetchMapper2)
                 .doOnNext {
                     AmigoRestApi.mMemoryCache.put(
                             String.format(MemoryCache.keyTopicInfo, id),
                             it,
                             7200)
                 }
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
     }

    
     /**
      * Parses the "post" field into a Post and caches it under MemoryCache.keyPostInfo with
      * postId.
      */
     fun getPost(uid:String?, postId:String?):Observable<Post>{
         return AmigoRestApi.client.create(NoteApi::class.java)
                 .getPost(uid, postId)
                 .flatMap(JsonFetchMapper12)
                 .flatMap(PostMapper2)
                 .doOnNext {
                     AmigoRestApi.mMemoryCache.put(
                             String.format(MemoryCache.keyPostInfo, postId),
                             it,
                             30)
                 }
                 .subscribeOn(Schedulers.newThread())
                 .observeOn(AndroidSchedulers.mainThread())
     }

     /**
      * Returns a JsonNode for the checked modify response.
      */
     fun modifyTopic(uid:String?, topicId:String?, content: String?, images: String?):Observable<JsonNode>{
        // doOnNext comes after observeOn, so EventBus.post runs on the main thread. It sits
        // upstream of cache(), so the event is posted once, not once per subscriber. cache() lets
        // callers who subscribe to the returned value get the same result without sending the
        // request again.
        val ret:Observable<JsonNode> = AmigoRestApi.client.create(NoteApi::class.java)
                .modifyNote(uid, topicId, content, images)
                .flatMap(JsonFetchMapper2)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { EventBus.getInstance().post(modifyTopicAction, it) }
                .cache()
        // The result reaches the modify screen on modifyTopicAction, so the request runs at once
        ret.subscribe({}, {})
        // The empty error handler keeps the eager subscription from raising an unhandled-error
        // exception. Callers still see any error when they subscribe.
        return ret
    }



    /**
     * handleResult unwraps the ApiResult. Any exception it throws inside flatMap ends the stream
     * with onError.
     */
    private object TopicFetchMapper: Func1<ApiResult<JsonNode>, Observable<JsonNode>> {
        override fun call(t: ApiResult<JsonNode>): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.handleResult(t))
        }
    }

    /**
     * Hands the unwrapped node to TopicParser, which reads only its "note" field.
     */
    private object TopicFetchMapper2: Func1<JsonNode, Observable<Topic>> {
        override fun call(t: JsonNode?): Observable<Topic>{
            return Observable.just(TopicParser(t))
        }
    }

    /**
     * Same unwrapping as TopicFetchMapper, used for the topic types request.
     */
    private object TopicTypeFetchMapper: Func1<ApiResult<JsonNode>, Observable<JsonNode>> {
        override fun call(t: ApiResult<JsonNode>): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.handleResult(t))
        }
    }

    /**
     * Delegates to TopicTypeParser, which reads the "list" array.
     */
    private object TopicTypeMapper: Func1<JsonNode, Observable<List<TopicType>>> {
        override fun call(t: JsonNode?): Observable<List<TopicType>>{
            return Observable.just(TopicTypeParser(t))
        }
    }

    /**
     * handleResult step for the by-subject topic list.
     */
    private object TopicListFetchMapper: Func1<ApiResult<JsonNode>, Observable<JsonNode>> {
        override fun call(t: ApiResult<JsonNode>): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.handleResult(t))
        }
    }

    /**
     * Re-serializes the node to a string and reads the whole body as a TopicList.
     */
    private object TopicListParser: Func1<JsonNode, Observable<TopicList>> {
        override fun call(t: JsonNode?): Observable<TopicList>{
            return Observable.just(AmigoRestApi.createObjectMapper().readValue(t.toString(), TopicList::class.java))
        }
    }
    
    /**
     * handleResult step for the paged topic list in getTopicList.
     */
    private object TopicListFetchMapper2: Func1<ApiResult<JsonNode>, Observable<JsonNode>> {
        override fun call(t: ApiResult<JsonNode>): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.handleResult(t))
        }
    }

    /**
     * Same whole-body TopicList read as TopicListParser, used by getTopicList.
     */
    private object TopicListParser2: Func1<JsonNode, Observable<TopicList>> {
        override fun call(t: JsonNode?): Observable<TopicList>{
            return Observable.just(AmigoRestApi.createObjectMapper().readValue(t.toString(), TopicList::class.java))
        }
    }

    /**
     * Returns data as it stands; the ApiResult is not passed through handleResult here.
     */
    private object       PostListMapper: Func1<ApiResult<PostList>, Observable<PostList>> {
        override fun call(t: ApiResult<PostList>): Observable<PostList>{
            return Observable.just(t.data)
        }
    }

    /**
     * Same as PostListMapper, used by getPosts.
     */
    private object PostListMapper2: Func1<ApiResult<PostList>, Observable<PostList>> {
        override fun call(t: ApiResult<PostList>): Observable<PostList>{
            return Observable.just(t.data)
        }
    }

    /**
     * Used only with doOnError, so it logs without consuming the error.
     */
    private object ErrorLogger: Action1<Throwable> {
        override fun call(t: Throwable?) {
            // doOnError always passes a throwable here, so the non-null assertion holds.
            t!!.printStackTrace()
        }
    }

    /**
     * checkResponse validates a bare JsonNode response. An exception it throws inside flatMap
     * becomes onError.
     */
    private object JsonFetchMapper: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * Reads the user topic response body as a TopicList.
     */
    private object TopicListParser3: Func1<JsonNode, Observable<TopicList>> {
        override fun call(t: JsonNode): Observable<TopicList>{
            return Observable.just(AmigoRestApi.createObjectMapper().readValue(t.toString(), TopicList::class.java))
        }
    }

    /**
     * Reads the collected topic response body as a TopicList.
     */
    private object TopicListParser4: Func1<JsonNode, Observable<TopicList>> {
        override fun call(t: JsonNode): Observable<TopicList>{
            return Observable.just(AmigoRestApi.createObjectMapper().readValue(t.toString(), TopicList::class.java))
        }
    }

    /**
     * checkResponse step for getCollectTopicList.
     */
    private object JsonFetchMapper11: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * checkResponse step for getPost.
     */
    private object JsonFetchMapper12: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * Delegates to PostParser2, which returns the Post without the message.
     */
    private object PostMapper2: Func1<JsonNode, Observable<Post>> {
        override fun call(t: JsonNode): Observable<Post>{
            return Observable.just(PostParser2(t))
        }
    }

    /**
     * Delegates to PostParser, which keeps the server "msg" next to the Post.
     */
    private object PostMapper: Func1<JsonNode, Observable<Pair<Post, String>>> {
        override fun call(t: JsonNode): Observable<Pair<Post, String>>{
            return Observable.just(PostParser(t))
        }
    }

    /**
     * checkResponse step for togglePraisePost.
     */
    private object JsonFetchMapper3: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * checkResponse step for modifyTopic.
     */
    private object JsonFetchMapper2: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * checkResponse step for addComment.
     */
    private object JsonFetchMapper4: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * Delegates to CommentParser, which pairs the Comment with the server's "msg".
     */
    private object CommentMapper: Func1<JsonNode, Observable<Pair<Comment, String>>> {
        override fun call(t: JsonNode): Observable<Pair<Comment, String>>{
            return Observable.just(CommentParser(t))
        }
    }

    /**
     * checkResponse step for addPost.
     */
    private object JsonFetchMapper5: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * Delegates to TopicParser2 for the addTopic response.
     */
    private object TopicMapper: Func1<JsonNode, Observable<Pair<Topic, String>>> {
        override fun call(t: JsonNode): Observable<Pair<Topic, String>>{
            return Observable.just(TopicParser2(t))
        }
    }

    /**
     * checkResponse step for addTopic.
     */
    private object JsonFetchMapper6: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * Delegates to CommentListParser, which reads "list" and "ctime".
     */
    private object CommentListMapper: Func1<JsonNode, Observable<Pair<ArrayList<Comment>, String>>> {
        override fun call(t: JsonNode?): Observable<Pair<ArrayList<Comment>, String>>{
            return Observable.just(CommentListParser(t))
        }
    }

    /**
     * checkResponse step for collectTopic.
     */
    private object JsonFetchMapper7: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * Unlike most JsonFetchMapper objects, this one takes an ApiResult and unwraps it with
     * handleResult, for getComments.
     */
    private object JsonFetchMapper8: Func1<ApiResult<JsonNode>, Observable<JsonNode>> {
        override fun call(t: ApiResult<JsonNode>): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.handleResult(t))
        }
    }

    /**
     * checkResponse step for deleteComment.
     */
    private object JsonFetchMapper9: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    /**
     * checkResponse step for deletePost.
     */
    private object JsonFetchMapper10: Func1<JsonNode, Observable<JsonNode>> {
        override fun call(t: JsonNode): Observable<JsonNode>{
            return Observable.just(AmigoRestApi.checkResponse(t))
        }
    }

    private object TopicParser: (JsonNode?) -> Topic {
        override fun invoke(p1: JsonNode?): Topic{
            // The "note" subtree is turned back into JSON text so the shared mapper can bind it to
            // Topic.
            val topicString:String = p1?.get("note").toString()
            val topic = AmigoRestApi.createObjectMapper().readValue(topicString, Topic::class.java)
            return topic
        }
    }

    private object TopicParser2: (JsonNode) -> Pair<Topic, String> {
        override fun invoke(p1: JsonNode): Pair<Topic, String>{
            // Same "note" binding as TopicParser, for a non-null node.
            val topicString:String = p1.get("note").toString()
            val topic = AmigoRestApi.createObjectMapper().readValue(topicString, Topic::class.java)
            // asText yields the message as a plain string without JSON quotes.
            val msg: String = p1.get("msg").asText()
            return Pair(topic, msg)
        }
    }

    private object TopicTypeParser: (JsonNode?) -> List<TopicType> {
        override fun invoke(p1: JsonNode?): List<TopicType>{
            // The TypeReference subclass keeps the generic element type, so Jackson builds
            // TopicType objects rather than maps.
            class TopicTypeListToken : TypeReference<ArrayList<TopicType>>()

            // The "list" subtree is serialized back to text and read as an array of TopicType.
            val topicTypeListString:String = p1?.get("list").toString()
            val topicTypeList = AmigoRestApi.createObjectMapper().readValue<ArrayList<TopicType>>(topicTypeListString, TopicTypeListToken())
            return topicTypeList
        }
    }

    private object CommentParser: (JsonNode) -> Pair<Comment, String> {
        override fun invoke(p1: JsonNode): Pair<Comment, String>{
            // The "comment" subtree is bound to Comment; "msg" is read alongside it.
            val commentString:String = p1.get("comment").toString()
            val comment = AmigoRestApi.createObjectMapper().readValue(commentString, Comment::class.java)
            val msg: String = p1.get("msg").asText()
            return Pair(comment, msg)
        }
    }

    private object PostParser: (JsonNode) -> Pair<Post, String> {
        override fun invoke(p1: JsonNode): Pair<Post, String>{
            // The "post" subtree is bound to Post; the message comes from the sibling "msg" field.
            val postString:String = p1.get("post").toString()
            val post = AmigoRestApi.createObjectMapper().readValue(postString, Post::class.java)
            val msg: String = p1.get("msg").asText()
            return Pair(post, msg)
        }
    }

    private object PostParser2: (JsonNode) -> Post {
        override fun invoke(p1: JsonNode): Post{
            // Same "post" binding as PostParser, without reading "msg".
            val postString:String = p1.get("post").toString()
            val post = AmigoRestApi.createObjectMapper().readValue(postString, Post::class.java)
            return post
        }
    }

    private object CommentListParser: (JsonNode?) -> Pair<ArrayList<Comment>, String> {
        override fun invoke(p1: JsonNode?): Pair<ArrayList<Comment>, String>{
            // As in TopicTypeParser, the TypeReference subclass keeps Comment as the list element
            // type.
            class CommentListToken : TypeReference<ArrayList<Comment>>()

            val commentListString:String = p1?.get("list").toString()
            val comment = AmigoRestApi.createObjectMapper().readValue<ArrayList<Comment>>(commentListString, CommentListToken())
            // A missing "ctime" field, or a null node, gives "" through the elvis fallback.
            val cTime: String = p1?.get("ctime")?.asText() ?: ""
            return Pair(comment, cTime)
        }
    }
}
