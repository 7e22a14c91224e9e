/*
 * Wraps the friendship and note endpoints of AmigoRestApi in RxJava 1 Observables, for a
 * repository that extends ActionBase. Each list loader builds the same chain: the API call, a
 * flatMap that unwraps the ApiResult through handleResult, a flatMap that parses the response's
 * "list" field with Jackson, a doOnNext that writes selected results into the shared MemoryCache,
 * then subscribeOn a new thread and observeOn the Android main thread. The block, unblock, follow
 * and unfollow calls do no parsing or caching; they pass the bare JsonNode through checkResponse.
 * The parsers, unwrappers and extractors are stateless singletons reached through INSTANCE, while
 * each cache writer is built per call and captures the request arguments that decide whether and
 * where to cache.
 */
package com.pritevik.amigodata.repository;

import android.content.Context;
import android.text.TextUtils;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.pritevik.amigodata.bean.Dynamic;
import com.pritevik.amigodata.bean.Friend;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.api.FriendshipApi;
import com.pritevik.amigodata.api.NoteApi;
import com.pritevik.amigodata.util.net.ApiResult;
import com.pritevik.amigodata.util.net.MemoryCache;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 好友数据请求
 */
public final class FriendRepository extends ActionBase {
    /**
     * 好友动态
     * 返回：Observable<Pair<ArrayList<Dynamic>, String>>
     */
    public final Observable<Pair<ArrayList<Dynamic>, String>> loadDynamics(String authToken, String ctime, boolean store) {
        // ctime is checked for null before any request is built. An empty ctime is allowed, and
        // only that case makes DynamicCacheWriter store the result. authToken is not checked and
        // goes to getFeeds as given.
        Intrinsics.checkParameterIsNotNull(ctime, "ctime");
        // The emitted pair holds the parsed dynamics and the response's ctime text. doOnNext sits
        // upstream of observeOn, so the cache write runs on the emitting thread, not on the main
        // thread; moving it after observeOn would put the write on the UI thread. Exceptions
        // thrown in the unwrap or parse steps are caught by flatMap and reach the subscriber's
        // onError after observeOn.
        return AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).getFeeds(authToken, ctime, store).flatMap((Func1)FeedsResultUnwrapper.INSTANCE).flatMap((Func1)DynamicPageExtractor.INSTANCE).doOnNext((Action1)new FriendRepository.DynamicCacheWriter(ctime)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends pullBlack for uid and emits the response JsonNode as returned by
     * AmigoRestApi.checkResponse. No cache entry is touched, so any cached follower or following
     * list stays as it was.
     */
    @NotNull
    public final Observable<JsonNode> block(@Nullable String authToken, @NotNull String uid) {
        // A null uid fails here, synchronously, before an Observable exists; authToken is
        // annotated nullable and passes through unchecked.
        Intrinsics.checkParameterIsNotNull(uid, "uid");
        Observable response = AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).pullBlack(authToken, uid).flatMap((Func1)BlockResponseUnwrapper.INSTANCE).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        // Kotlin-style non-null assertion on the built chain; the string is only the message used
        // if the check fails.
        Intrinsics.checkExpressionValueIsNotNull(response, "AmigoRestApi.client.crea\u2026dSchedulers.mainThread())");
        return response;
    }

    /**
     * Counterpart of block, built on unblack, with the same checkResponse step and threading and
     * no cache change.
     */
    @NotNull
    public final Observable<JsonNode> unblock(@Nullable String authToken, @NotNull String uid) {
        Intrinsics.checkParameterIsNotNull(uid, "uid");
        Observable response = AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).unblack(authToken, uid).flatMap((Func1)UnblockResponseUnwrapper.INSTANCE).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(response, "AmigoRestApi.client.crea\u2026dSchedulers.mainThread())");
        return response;
    }

    /**
     * 用户动态
     * 返回：Observable<Pair<ArrayList<Dynamic>, String>>
     */
    public final Observable<Pair<ArrayList<Dynamic>, String>> loadUserDynamics(String authToken, String uid, String ctime, boolean store) {
        // Both uid and ctime must be non-null, but ctime may be empty; only an empty or null ctime
        // lets DynamicPageCacheWriter store the page.
        Intrinsics.checkParameterIsNotNull(uid, "uid");
        Intrinsics.checkParameterIsNotNull(ctime, "ctime");
        // Same shape as loadDynamics but for one user: getFeedsByUid, then
        // UserFeedsResultUnwrapper and UserDynamicPageExtractor. The writer receives uid and ctime
        // together because the request ctime decides whether to cache and uid decides the key.
        return AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).getFeedsByUid(authToken, uid, ctime, store).flatMap((Func1)UserFeedsResultUnwrapper.INSTANCE).flatMap((Func1)UserDynamicPageExtractor.INSTANCE).doOnNext((Action1)new FriendRepository.DynamicPageCacheWriter(uid, ctime)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 好友列表：粉丝列表
     * 返回：Observable<ArrayList<Friend>>
     */
    public final Observable<ArrayList<Friend>> loadFollowers(String authToken, String uid, boolean store) {
        // uid is required because it is both the request argument and the value formatted into the
        // follower cache key.
        Intrinsics.checkParameterIsNotNull(uid, "uid");
        // This method calls getFollowers and caches under keyFollowerList. loadFollowing calls
        // getFollows and caches under keyFollowList.
        return AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).getFollowers(authToken, uid, store).flatMap((Func1)FollowersResultUnwrapper.INSTANCE).flatMap((Func1)FriendSetExtractor.INSTANCE).doOnNext((Action1)new FriendRepository.FriendSetCacheWriter(uid)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 关注列表
     * 返回：Observable<ArrayList<Friend>>
     */
    public final Observable<ArrayList<Friend>> loadFollowing(String authToken, String uid, boolean store) {
        // uid is required for the same reason: it fills the keyFollowList template in
        // FriendCacheWriterByUid.
        Intrinsics.checkParameterIsNotNull(uid, "uid");
        // There is no page or cursor parameter, and FriendCacheWriterByUid has no condition, so
        // each successful load replaces the cached following list for this uid.
        return AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).getFollows(authToken, uid, store).flatMap((Func1)FollowingResultUnwrapper.INSTANCE).flatMap((Func1)FollowingExtractor.INSTANCE).doOnNext((Action1)new FriendRepository.FriendCacheWriterByUid(uid)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 关注
     * 返回：Observable<JsonNode>
     */
    @NotNull
    public final Observable<JsonNode> follow(@Nullable String authToken, @Nullable String uid) {
        // Unlike block, neither argument is null-checked; both are nullable and go straight to
        // follow. The emitted JsonNode is whatever checkResponse returns.
        Observable response = AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).follow(authToken, uid).flatMap((Func1)FollowResponseUnwrapper.INSTANCE).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(response, "AmigoRestApi.client.crea\u2026dSchedulers.mainThread())");
        return response;
    }

    /**
     * 取消关注
     * 返回：Observable<JsonNode>
     */
    public final Observable<JsonNode> unfollow(String authToken, String uid) {
        // No annotations or argument checks here; the chain uses UnfollowResponseUnwrapper and
        // writes no cache entry.
        Observable response = AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).unfollow(authToken, uid).flatMap((Func1)UnfollowResponseUnwrapper.INSTANCE).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(response, "AmigoRestApi.client.crea\u2026dSchedulers.mainThread())");
        return response;
    }
    //用户搜索，分页
    public final Observable<ArrayList<Friend>> findUsers(String authToken, String page, boolean store) {
        // page must be non-null. Its text goes to findUsers unchanged and is captured by
        // FriendListCacheWriter, which compares it as a string rather than a number.
        Intrinsics.checkParameterIsNotNull(page, "page");
        // The store flag is the caller's choice here, whereas loadJoinedUsers derives it from
        // page.
        return AmigoRestApi.INSTANCE.getClient().create(FriendshipApi.class).findUsers(authToken, page, store).flatMap((Func1)FoundUsersResultUnwrapper.INSTANCE).flatMap((Func1)FoundUsersExtractor.INSTANCE).doOnNext((Action1)new FriendRepository.FriendListCacheWriter(page)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
    //note参与用户，分页
    public final Observable<ArrayList<Friend>> loadJoinedUsers(String authToken, String note_id, String page) {
        Intrinsics.checkParameterIsNotNull(note_id, "note_id");
        Intrinsics.checkParameterIsNotNull(page, "page");
        // store is computed as Integer.parseInt(page) == 1, so page must be decimal text: "1"
        // sends true, "3" sends false, and "abc" throws NumberFormatException from this method
        // before any Observable is returned.
        return AmigoRestApi.INSTANCE.getClient().create(NoteApi.class).getJoinedUsers(
                authToken, note_id, page, Integer.parseInt(page) == 1).flatMap((Func1)JoinedUsersResultUnwrapper.INSTANCE).flatMap((Func1)FriendPageExtractor.INSTANCE).doOnNext((Action1)new FriendRepository.FriendPageCacheWriter(page, note_id)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Hands the Context to ActionBase. No method in this class reads it; every request goes
     * through the AmigoRestApi singleton.
     */
    public FriendRepository(@NotNull Context context) {
        super(context);
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // Throws any Throwable without a throws clause. At the call sites E is inferred as
        // RuntimeException, and the cast is unchecked and erased, so the original IOException is
        // thrown unchanged. The method never returns; its RuntimeException return type only lets
        // callers write throw sneakyThrow(e), so the compiler treats the catch block as ending
        // there. Inside the flatMap functions below, the exception then reaches onError.
        throw (E) thrown;
    }

    /* Jackson--Json--解析Json */
    private static final class DynamicPageParser extends Lambda implements Function1 {
        /**
         * Turns a feed response into a pair of list and ctime. json.get("list") is written out as
         * text with String.valueOf and read back as ArrayList<Dynamic> by the mapper from
         * createObjectMapper, so that mapper's settings decide how Dynamic fields bind. A null
         * json or a missing list gives the text "null", which Jackson reads as a null list rather
         * than failing. Example: {"list":[],"ctime":"170"} yields an empty list paired with "170".
         */
        @NotNull
        public final Pair<ArrayList<Dynamic>, String> parsePage(JsonNode json) {
            try {
                ObjectMapper objectMapper = AmigoRestApi.INSTANCE.createObjectMapper();
                String text = String.valueOf(json == null ? null : json.get("list"));
                JsonNode ctimeNode = json == null ? null : json.get("ctime");
                // asText renders a numeric ctime as its decimal text; a missing ctime becomes ""
                // on the next line, so the second element is never null.
                String ctime = ctimeNode == null ? null : ctimeNode.asText();
                return new Pair(objectMapper.readValue(text, (TypeReference)(new TypeReference<ArrayList<Dynamic>>() {})), ctime == null ? "" : ctime);
            } catch (IOException e) {
                // Jackson's JsonProcessingException extends IOException, so malformed list text is
                // also caught here and rethrown unchanged.
                throw sneakyThrow(e);
            }
        }

        /**
         * super(1) sets the Kotlin lambda arity to match the one-argument invoke.
         */
        DynamicPageParser() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            // The untyped Function1 entry point; it casts to JsonNode, so an argument of any other
            // type fails with ClassCastException.
            return this.parsePage((JsonNode)value);
        }

        /**
         * Shared stateless instance; DynamicPageExtractor calls parsePage on it directly rather
         * than through invoke.
         */
        public static final DynamicPageParser INSTANCE = new DynamicPageParser();
    }

    /**
     * First flatMap of loadDynamics. Func1 is implemented raw, so call takes and returns Object,
     * and the chain casts the instance with (Func1).
     */
    private static final class FeedsResultUnwrapper<T, R> implements Func1 {

        final Observable<JsonNode> convert(ApiResult<JsonNode> result) {
            // handleResult turns the ApiResult wrapper into its JsonNode payload. Anything it
            // throws is raised inside flatMap and so becomes onError; the payload is wrapped as a
            // one-item Observable.
            return Observable.just(AmigoRestApi.INSTANCE.handleResult(result));
        }

        public static final FeedsResultUnwrapper INSTANCE = new FeedsResultUnwrapper<>();

        FeedsResultUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((ApiResult)value);
        }
    }

    /**
     * Second flatMap of loadDynamics. It wraps parsePage's pair in Observable.just, so each
     * response yields exactly one page.
     */
    private static final class DynamicPageExtractor<T, R> implements Func1 {

        final Observable<Pair<ArrayList<Dynamic>, String>> extractPage(JsonNode it) {
            return Observable.just(DynamicPageParser.INSTANCE.parsePage(it));
        }
        public static final DynamicPageExtractor INSTANCE = new DynamicPageExtractor();

        DynamicPageExtractor() {
        }

        @Override
        public Object call(Object value) {
            return this.extractPage((JsonNode)value);
        }
    }

    /**
     * doOnNext step of loadDynamics. It decides by the request's ctime, not the response's.
     * TextUtils.isEmpty is true for null or "", so only a request made without a ctime is stored;
     * a request with ctime "170" passes its pair through uncached.
     */
    private static final class DynamicCacheWriter<T> implements Action1 {

        final void cacheDynamics(Pair<? extends ArrayList<Dynamic>, String> it) {
            if (TextUtils.isEmpty((CharSequence)ctime)) {
                // The key is the fixed keyDynamicListType with no user part, so there is one
                // shared entry. The whole pair, including the response ctime, is stored with
                // lifetime 30.
                AmigoRestApi.INSTANCE.getMMemoryCache().put(MemoryCache.keyDynamicListType, it, 30);
            }
        }

        DynamicCacheWriter(String ctime) {
            this.ctime = ctime;
        }

        @Override
        public void call(Object value) {
            this.cacheDynamics((Pair<? extends ArrayList<Dynamic>, String>)value);
        }

        /**
         * Set per call, so each loadDynamics call gets its own writer.
         */
        final String ctime;
    }

    /* Jackson--Json--解析Json */
    private static final class FriendArrayParser extends Lambda implements Function1 {
        /**
         * Reads JSON array text into ArrayList<Friend>. "[]" gives an empty list. Given "null",
         * which the extractor produces when list is absent, readValue returns null and the
         * non-null check below throws IllegalStateException, which flatMap reports as onError.
         */
        @NotNull
        public final ArrayList<Friend> parseFriendArray(@NotNull String json) {
            try {
                // The extractors never pass null here, because String.valueOf turns a null node
                // into the text "null".
                Intrinsics.checkParameterIsNotNull(json, "json");
                ObjectMapper objectMapper = AmigoRestApi.INSTANCE.createObjectMapper();
                ArrayList array = (ArrayList)objectMapper.readValue(json, (TypeReference)(new TypeReference<ArrayList<Friend>>() {}));
                Intrinsics.checkExpressionValueIsNotNull(array, "array");
                return array;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        FriendArrayParser() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            return this.parseFriendArray((String)value);
        }

        public static final FriendArrayParser INSTANCE = new FriendArrayParser();
    }

    /**
     * Same handleResult unwrap as FeedsResultUnwrapper, as a separate singleton for the
     * loadFollowing chain.
     */
    private static final class FollowingResultUnwrapper<T, R> implements Func1 {

        final Observable<JsonNode> convert(ApiResult<JsonNode> result) {
            return Observable.just(AmigoRestApi.INSTANCE.handleResult(result));
        }

        public static final FollowingResultUnwrapper INSTANCE = new FollowingResultUnwrapper<>();

        FollowingResultUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((ApiResult)value);
        }
    }

    /**
     * This is the flatMap step for loadFollowing. It extracts "list" and hands the text to
     * FriendArrayParser.
     */
    private static final class FollowingExtractor<T, R> implements Func1 {

        /**
         * String.valueOf turns a null response or a missing list into "null", so the parser always
         * receives text.
         */
        final Observable<ArrayList<Friend>> extractFriendList(JsonNode it) {
            return Observable.just(FriendArrayParser.INSTANCE.parseFriendArray(String.valueOf(it == null ? null : it.get("list"))));
        }

        public static final FollowingExtractor INSTANCE = new FollowingExtractor();

        FollowingExtractor() {
        }

        @Override
        public Object call(Object value) {
            return this.extractFriendList((JsonNode)value);
        }
    }

    /**
     * doOnNext for loadFollowing. It stores every emitted list, with no page or cursor test.
     */
    private static final class FriendCacheWriterByUid<T> implements Action1 {

        final void cacheFriendsByUid(ArrayList<Friend> it) {
            MemoryCache cache = AmigoRestApi.INSTANCE.getMMemoryCache();
            // keyFollowList is a format template filled with uid; Arrays.copyOf only copies the
            // one-element argument array that String.format takes as varargs.
            CharSequence format = String.format(MemoryCache.keyFollowList, Arrays.copyOf(new Object[]{uid}, 1));
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
            // Replaces any earlier list for this uid, with the same lifetime of 30 as the follower
            // list.
            cache.put((String)format, it, 30);
        }

        FriendCacheWriterByUid(String uid) {
            this.uid = uid;
        }

        @Override
        public void call(Object value) {
            this.cacheFriendsByUid((ArrayList)value);
        }

        final String uid;
    }

    /* Jackson--Json--解析Json */
    private static final class FriendSetParser extends Lambda implements Function1 {
        /**
         * Same binding as FriendArrayParser, used here only by FriendSetExtractor for the follower
         * list, with the same "null" to IllegalStateException path when list is missing.
         */
        @NotNull
        public final ArrayList<Friend> parseFriendSet(@NotNull String json) {
            try {
                Intrinsics.checkParameterIsNotNull(json, "json");
                ObjectMapper objectMapper = AmigoRestApi.INSTANCE.createObjectMapper();
                ArrayList array = (ArrayList)objectMapper.readValue(json, (TypeReference)(new TypeReference<ArrayList<Friend>>() {}));
                Intrinsics.checkExpressionValueIsNotNull(array, "array");
                return array;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        FriendSetParser() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            return this.parseFriendSet((String)value);
        }

        public static final FriendSetParser INSTANCE = new FriendSetParser();
    }

    /**
     * handleResult unwrap for loadFollowers; it runs before FriendSetExtractor.
     */
    private static final class FollowersResultUnwrapper<T, R> implements Func1 {

        final Observable<JsonNode> convert(ApiResult<JsonNode> result) {
            return Observable.just(AmigoRestApi.INSTANCE.handleResult(result));
        }

        public static final FriendRepository.FollowersResultUnwrapper INSTANCE = new FriendRepository.FollowersResultUnwrapper();

        FollowersResultUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((ApiResult)value);
        }
    }

    /**
     * This is the flatMap step for loadFollowers. It extracts "list" and hands the text to
     * FriendSetParser.
     */
    private static final class FriendSetExtractor<T, R> implements Func1 {

        final public Observable<ArrayList<Friend>> extractFriendSet(JsonNode it) {
            return Observable.just(FriendSetParser.INSTANCE.parseFriendSet(String.valueOf(it == null ? null : it.get("list"))));
        }

        public static final FriendRepository.FriendSetExtractor INSTANCE = new FriendRepository.FriendSetExtractor();

        FriendSetExtractor() {
        }

        @Override
        public Object call(Object value) {
            return this.extractFriendSet((JsonNode)value);
        }
    }

    /**
     * doOnNext for loadFollowers. Like FriendCacheWriterByUid it caches every emission, and it
     * differs only in using the keyFollowerList template.
     */
    private static final class FriendSetCacheWriter<T> implements Action1 {

        final void cacheFriendSet(ArrayList<Friend> it) {
            MemoryCache cache = AmigoRestApi.INSTANCE.getMMemoryCache();
            // For uid "42", the key is keyFollowerList with "42" substituted by String.format.
            CharSequence format = String.format(MemoryCache.keyFollowerList, Arrays.copyOf(new Object[]{uid}, 1));
            Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
            cache.put((String)format, it, 30);
        }

        FriendSetCacheWriter(String uid) {
            this.uid = uid;
        }

        @Override
        public void call(Object value) {
            this.cacheFriendSet((ArrayList)value);
        }

        final String uid;
    }

    /* Jackson--Json--解析Json */
    private static final class FriendPageParser extends Lambda implements Function1 {
        /**
         * Binds one page of joined users; a missing list fails the same way as in
         * FriendArrayParser.
         */
        @NotNull
        public final ArrayList<Friend> parseFriendPage(@NotNull String json) {
            try {
                Intrinsics.checkParameterIsNotNull(json, "json");
                ObjectMapper objectMapper = AmigoRestApi.INSTANCE.createObjectMapper();
                ArrayList array = (ArrayList)objectMapper.readValue(json, (TypeReference)(new TypeReference<ArrayList<Friend>>() {}));
                Intrinsics.checkExpressionValueIsNotNull(array, "array");
                return array;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        FriendPageParser() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            return this.parseFriendPage((String)value);
        }

        public static final FriendPageParser INSTANCE = new FriendPageParser();
    }

    /**
     * Unwraps NoteApi.getJoinedUsers results. This is the only chain in this class built on
     * NoteApi rather than FriendshipApi.
     */
    private static final class JoinedUsersResultUnwrapper<T, R> implements Func1 {

        final Observable<JsonNode> convert(ApiResult<JsonNode> result) {
            return Observable.just(AmigoRestApi.INSTANCE.handleResult(result));
        }

        public static final JoinedUsersResultUnwrapper INSTANCE = new JoinedUsersResultUnwrapper<>();

        JoinedUsersResultUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((ApiResult)value);
        }
    }

    /**
     * Second flatMap of loadJoinedUsers. It takes the list node's text and hands it to
     * FriendPageParser.
     */
    private static final class FriendPageExtractor<T, R> implements Func1 {

        final Observable<ArrayList<Friend>> extractFriendPage(JsonNode it) {
            return Observable.just(FriendPageParser.INSTANCE.parseFriendPage(String.valueOf(it == null ? null : it.get("list"))));
        }

        public static final FriendPageExtractor INSTANCE = new FriendPageExtractor();

        FriendPageExtractor() {
        }

        @Override
        public Object call(Object value) {
            return this.extractFriendPage((JsonNode)value);
        }
    }

    /**
     * Holds page and noteId from the call: page decides whether to cache, and noteId picks the
     * key.
     */
    private static final class FriendPageCacheWriter<T> implements Action1 {

        final void cacheFriendPage(ArrayList<Friend> it) {
            //只缓存第一页
            if (Intrinsics.areEqual(page, "1")) {
                MemoryCache cache = AmigoRestApi.INSTANCE.getMMemoryCache();
                // One entry per note. For example, note "7" on page "1" is stored under the
                // template filled with "7", while page "2" of the same note is not stored.
                CharSequence format = String.format(MemoryCache.keyJoinUserListType, Arrays.copyOf(new Object[]{noteId}, 1));
                Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
                // Lifetime 600, twenty times the 30 used for the friend and dynamic lists.
                cache.put((String)format, it, 600);
            }
        }

        FriendPageCacheWriter(String page, String noteId) {
            this.page = page;
            this.noteId = noteId;
        }

        @Override
        public void call(Object value) {
            this.cacheFriendPage((ArrayList)value);
        }

        final String page;
        final String noteId;
    }

    /**
     * Same parsing as DynamicPageParser, applied to one user's feed: list becomes
     * ArrayList<Dynamic>, and ctime becomes text, or "" when absent. Neither parser calls the
     * other, so a change in the response shape needs both updated.
     */
    private static final class UserDynamicPageParser extends Lambda implements Function1 {
        @NotNull
        public final Pair<ArrayList<Dynamic>, String> parseDynamicPage(JsonNode json) {
            try {
                ObjectMapper objectMapper = AmigoRestApi.INSTANCE.createObjectMapper();
                String text = String.valueOf(json == null ? null : json.get("list"));
                JsonNode ctimeNode = json == null ? null : json.get("ctime");
                String ctime = ctimeNode == null ? null : ctimeNode.asText();
                return new Pair(objectMapper.readValue(text, (TypeReference)(new TypeReference<ArrayList<Dynamic>>() {})), ctime == null ? "" : ctime);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        UserDynamicPageParser() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            return this.parseDynamicPage((JsonNode)value);
        }

        public static final UserDynamicPageParser INSTANCE = new UserDynamicPageParser();
    }

    /**
     * handleResult unwrap for getFeedsByUid, the first flatMap of loadUserDynamics.
     */
    private static final class UserFeedsResultUnwrapper<T, R> implements Func1 {

        final Observable<JsonNode> convert(ApiResult<JsonNode> result) {
            return Observable.just(AmigoRestApi.INSTANCE.handleResult(result));
        }

        public static final UserFeedsResultUnwrapper INSTANCE = new UserFeedsResultUnwrapper<>();

        UserFeedsResultUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((ApiResult)value);
        }
    }

    /**
     * This is the flatMap step for loadUserDynamics, delegating to UserDynamicPageParser.
     */
    private static final class UserDynamicPageExtractor<T, R> implements Func1 {

        final Observable<Pair<ArrayList<Dynamic>, String>> extractDynamicPage(JsonNode it) {
            return Observable.just(UserDynamicPageParser.INSTANCE.parseDynamicPage(it));
        }

        public static final UserDynamicPageExtractor INSTANCE = new UserDynamicPageExtractor();

        UserDynamicPageExtractor() {
        }

        @Override
        public Object call(Object value) {
            return this.extractDynamicPage((JsonNode)value);
        }
    }

    /**
     * Like DynamicCacheWriter, it caches only when the request ctime is null or empty, but the key
     * includes uid. Example: uid "42" with ctime "" is stored under keyMyDynamicListType + "_42";
     * the same uid with ctime "170" is not stored.
     */
    private static final class DynamicPageCacheWriter<T> implements Action1 {

        final void cacheDynamicPage(Pair<? extends ArrayList<Dynamic>, String> it) {
            if (TextUtils.isEmpty((CharSequence)ctime)) {
                // One entry per user; UserDynamicListActivity.getCacheKey reads the same key.
                AmigoRestApi.INSTANCE.getMMemoryCache().put(MemoryCache.keyMyDynamicListType + "_" + uid, it, 30);
            }
        }

        DynamicPageCacheWriter(String uid, String ctime) {
            this.uid = uid;
            this.ctime = ctime;
        }

        @Override
        public void call(Object value) {
            this.cacheDynamicPage((Pair<? extends ArrayList<Dynamic>, String>)value);
        }

        final String ctime;
        final String uid;
    }

    /* Jackson--Json--解析Json */
    private static final class FoundUsersParser extends Lambda implements Function1 {
        /**
         * Binds search results into ArrayList<Friend>; a missing list fails the same way as in
         * FriendArrayParser.
         */
        @NotNull
        public final ArrayList<Friend> parseFoundUsers(@NotNull String json) {
            try {
                Intrinsics.checkParameterIsNotNull(json, "json");
                ObjectMapper objectMapper = AmigoRestApi.INSTANCE.createObjectMapper();
                ArrayList array = (ArrayList)objectMapper.readValue(json, (TypeReference)(new TypeReference<ArrayList<Friend>>() {}));
                Intrinsics.checkExpressionValueIsNotNull(array, "array");
                return array;
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        FoundUsersParser() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            return this.parseFoundUsers((String)value);
        }

        public static final FoundUsersParser INSTANCE = new FoundUsersParser();
    }

    /**
     * handleResult unwrap for findUsers, the first flatMap before FoundUsersExtractor.
     */
    private static final class FoundUsersResultUnwrapper<T, R> implements Func1 {

        final Observable<JsonNode> convert(ApiResult<JsonNode> result) {
            return Observable.just(AmigoRestApi.INSTANCE.handleResult(result));
        }

        public static final FoundUsersResultUnwrapper INSTANCE = new FoundUsersResultUnwrapper<>();

        FoundUsersResultUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((ApiResult)value);
        }
    }

    /**
     * Action responses arrive as a bare JsonNode, not an ApiResult, so checkResponse is used
     * instead of handleResult. Its return value, not the input, is what gets emitted.
     */
    private static final class BlockResponseUnwrapper<T, R> implements Func1{

        final Observable<JsonNode> convert(@Nullable JsonNode response) {
            return Observable.just(AmigoRestApi.INSTANCE.checkResponse(response));
        }

        public static final BlockResponseUnwrapper INSTANCE = new BlockResponseUnwrapper<>();

        BlockResponseUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((JsonNode)value);
        }
    }

    /**
     * This mirrors BlockResponseUnwrapper and serves unblock.
     */
    private static final class UnblockResponseUnwrapper<T, R> implements Func1{

        final Observable<JsonNode> convert(@Nullable JsonNode response) {
            return Observable.just(AmigoRestApi.INSTANCE.checkResponse(response));
        }

        public static final UnblockResponseUnwrapper INSTANCE = new UnblockResponseUnwrapper<>();

        UnblockResponseUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((JsonNode)value);
        }
    }

    /**
     * This mirrors BlockResponseUnwrapper and serves unfollow.
     */
    private static final class UnfollowResponseUnwrapper<T, R> implements Func1 {

        @NotNull
        final Observable<JsonNode> convert(@Nullable JsonNode response) {
            return Observable.just(AmigoRestApi.INSTANCE.checkResponse(response));
        }

        public static final UnfollowResponseUnwrapper INSTANCE = new UnfollowResponseUnwrapper<>();

        UnfollowResponseUnwrapper() {
        }

        @Override
        public Object call(Object value) {
            return this.convert((JsonNode)value);
        }
    }

    /**
     * This is the flatMap step for search results. It extracts "list" and hands the text to
     * FoundUsersParser.
     */
    private static final class FoundUsersExtractor<T, R> implements Func1 {

        final Observable<ArrayList<Friend>> parseFriends(JsonNode it) {
            return Observable.just(FoundUsersParser.INSTANCE.parseFoundUsers(String.valueOf(it == null ? null : it.get("list"))));
        }

        public static final FoundUsersExtractor INSTANCE = new FoundUsersExtractor();

        FoundUsersExtractor() {
        }

        @Override
        public Object call(Object value) {
            return this.parseFriends((JsonNode)value);
        }
    }

    /**
     * doOnNext for findUsers. keySearchFriendListType takes no format argument, so the search
     * cache holds a single list, replaced by each qualifying page.
     */
    private static final class FriendListCacheWriter<T> implements Action1 {

        final void cacheFriends(ArrayList<Friend> it) {
            // Only the exact string "0" is cached here, while loadJoinedUsers caches page "1".
            // The lifetime here is 1800, compared with 30 for the friend and dynamic lists.
            if(Intrinsics.areEqual(page, "0"))
                AmigoRestApi.INSTANCE.getMMemoryCache().put(MemoryCache.keySearchFriendListType, it, 1800);
        }

        FriendListCacheWriter(String page) {
            this.page = page;
        }

        @Override
        public void call(Object value) {
            this.cacheFriends((ArrayList)value);
        }

        final String page;
    }

    /**
     * This mirrors BlockResponseUnwrapper and serves follow.
     */
    private static final class FollowResponseUnwrapper<T, R> implements Func1 {

        @NotNull
        final Observable<JsonNode> convert(@Nullable JsonNode response) {
            // checkResponse is called inside flatMap, so anything it throws for a rejected follow
            // reaches onError on the main thread.
            return Observable.just(AmigoRestApi.INSTANCE.checkResponse(response));
        }

        public static final FollowResponseUnwrapper INSTANCE = new FollowResponseUnwrapper<>();

        FollowResponseUnwrapper() {
        }

        /**
         * call casts to JsonNode; a value of another type fails with ClassCastException inside
         * flatMap and also ends in onError.
         */
        @Override
        public Object call(Object value) {
            return this.convert((JsonNode)value);
        }
    }
}
