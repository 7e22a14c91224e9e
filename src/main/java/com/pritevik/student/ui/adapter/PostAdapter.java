/*
 * Shows a list of posts, choosing one of three row layouts from each post's image count and
 * handing the row view to PostViewHelper for binding. The constructor registers callbacks on both
 * presenters, so like changes, post deletions and comment additions or removals reported there are
 * written into the in-memory items and redrawn with notifyDataSetChanged. It also feeds Glide's
 * ListPreloader with each post's image strings and a fixed preload size.
 */
package com.pritevik.student.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.pritevik.amigodata.bean.Comment;
import com.pritevik.amigodata.bean.Post;
import com.pritevik.student.online.R;
import com.pritevik.student.present.CommentPresenter;
import com.pritevik.student.present.PostPresenter;
import com.pritevik.student.ui.layout.comment.PostViewHelper;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.anko.Sdk23ListenersKt;

public class PostAdapter extends BaseListAdapter<Post> implements ListPreloader.PreloadModelProvider<String>, ListPreloader.PreloadSizeProvider<String> {
    /**
     * Values returned by getItemViewType and read back in onCreateViewHolder; any value other than
     * 0 or 2 gets the multi-image holder.
     */
    public static final int VIEW_TYPE_SINGLE_IMAGE = 0;
    public static final int VIEW_TYPE_MULTI_IMAGE = 1;
    public static final int VIEW_TYPE_TEXT = 2;

    /**
     * Used only to start Glide preload requests.
     */
    private final Context context;
    private final PostPresenter postPresenter;
    private final CommentPresenter commentPresenter;

    /**
     * @param context          上下文
     * @param postPresenter    Post Presenter
     * @param commentPresenter 评论 Presenter
     * @param itemClick        点击 Callback
     */
    public PostAdapter(@NonNull Context context,
                       @NonNull PostPresenter postPresenter,
                       @NonNull CommentPresenter commentPresenter,
                       @NonNull Function2<? super View, ? super Integer, Unit> itemClick) {
        super(itemClick);
        this.context = context;
        this.postPresenter = postPresenter;
        this.commentPresenter = commentPresenter;
        //帖子点赞状态变化后同步到列表
        postPresenter.setOnPostUpdated((Function1<Post, Unit>) new Function1<Post, Unit>() {
            @Override
            public Unit invoke(Post post) {
                updatePost(post);
                return Unit.INSTANCE;
            }
        });
        //帖子删除后从列表移除
        postPresenter.setOnPostDeleted(new Function1<String, Unit>() {
            @Override
            public Unit invoke(String postId) {
                removePost(postId);
                return Unit.INSTANCE;
            }
        });
        //评论成功后累加评论数量
        commentPresenter.setCommentCallback((Function1<Comment, Unit>) new Function1<Comment, Unit>() {
            @Override
            public Unit invoke(Comment comment) {
                incrementCommentCount(comment);
                return Unit.INSTANCE;
            }
        });
        //删除评论后减少评论数量
        commentPresenter.setActionCallback(new Function2<String,String,Unit>() {
            @Override
            public Unit invoke(String postId, String commentId) {
                decrementCommentCount(postId);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Without a holder or item view no click listener is set, and bind below still receives a
        // null view.
        if (holder != null && holder.itemView != null)
            Sdk23ListenersKt.onClick(holder.itemView, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    getItemClick().invoke(holder.itemView, position);
                    return Unit.INSTANCE;
                }
            });
        // PostViewHelper receives the post, the post presenter, the row view and the same view
        // type that picked the row's layout.
        PostViewHelper.INSTANCE.bind(getItems().get(position),
                postPresenter,
                holder != null ? holder.itemView : null,
                getItemViewType(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Text type gets layout dy, single-image gets dx, and every other value falls through to
        // dw with the multi-image holder.
        return viewType == VIEW_TYPE_TEXT ?
                new TextPostHolder(LayoutInflater.from((parent != null ? parent.getContext() : null)).inflate(R.layout.dy, parent, false)) :
                viewType == VIEW_TYPE_SINGLE_IMAGE ?
                        new SingleImagePostHolder(LayoutInflater.from((parent != null ? parent.getContext() : null)).inflate(R.layout.dx, parent, false)) :
                        new MultiImagePostHolder(LayoutInflater.from((parent != null ? parent.getContext() : null)).inflate(R.layout.dw, parent, false));
    }

    @Override
    public List<String> getPreloadItems(int position) {
        // A fresh list on each call, so the image strings are added to a new list rather than
        // returned as the post's own list.
        List<String> photos = CollectionsKt.mutableListOf(new String[0]);
        // Out-of-range positions, and posts with no content or no image list, yield an empty list
        // instead of throwing.
        if (position < getItems().size()) {
            List<String> item = (getItems().get(position)).getContent() != null ? getItems().get(position).getContent().getImage() : null;
            if (item != null)
                for (String i : item) {
                    photos.add(i);
                }
        }
        return photos;
    }

    @Override
    public GenericRequestBuilder<?, ?, ?, ?> getPreloadRequestBuilder(String item) {
        return (GenericRequestBuilder<?, ?, ?, ?>) Glide.with(context).load(item).placeholder(R.drawable.ck);
    }

    @Override
    public int[] getPreloadSize(String item, int x, int y) {
        // Every item is preloaded at 50 by 50 pixels; the item, x and y arguments are ignored.
        int[] size = new int[2];
        size[0] = 50;
        size[1] = 50;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: no content, or a null or empty image list, gives VIEW_TYPE_TEXT (2); one image
        // gives VIEW_TYPE_SINGLE_IMAGE (0); three images give VIEW_TYPE_MULTI_IMAGE (1).
        List<String> image = getItems().get(position).getContent() != null ? getItems().get(position).getContent().getImage() : null;
        return (image != null && !image.isEmpty()) ?
                (image.size() == 1 ? VIEW_TYPE_SINGLE_IMAGE : VIEW_TYPE_MULTI_IMAGE)
                : VIEW_TYPE_TEXT;
    }

    /**
     * 获取指定位置的帖子
     */
    public final Post getPost(int position) {
        // Position must be within the item list; List.get throws IndexOutOfBoundsException
        // otherwise.
        return getItems().get(position);
    }

    /**
     * 添加新创建的帖子到列表顶部
     */
    public final void addPost(Post newPost) {
        // Inserting at index 0 shifts every existing post down by one, and the whole list is
        // redrawn.
        getItems().add(0, newPost);
        notifyDataSetChanged();
    }

    /**
     * 更新帖子的点赞数和点赞状态
     */
    public final void updatePost(Post post) {
        for (Post mPost : getItems()) {
            // TextUtils.equals is null-safe, so a null id only matches a null id; only the first
            // matching post is updated.
            if (TextUtils.equals(mPost.getId(), post.getId())) {
                // Only the like count and like flag are copied; every other field of the incoming
                // post is ignored.
                mPost.setParisecount(post.getParisecount());
                mPost.setParised(post.getParised());
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 删除帖子
     */
    public final void removePost(@NonNull String id) {
        if (TextUtils.isEmpty(id))
            return;
        // The loop stops at the first matching index, so later posts with the same id stay in the
        // list.
        for (int i : CollectionsKt.getIndices(getItems())) {
            if (TextUtils.equals(getItems().get(i).getId(), id)) {
                getItems().remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 增加评论数量 1
     */
    public final void incrementCommentCount(Comment comment) {
        for (Post post : getItems()) {
            if (TextUtils.equals(post.getId(), comment.getPost_id())) {
                // The count is stored as a string; for "4", 1 + 4 is added as ints first and then
                // joined with "", giving "5". A null or non-numeric count makes parseInt throw
                // NumberFormatException.
                post.setCommentcount(1 + Integer.parseInt(post.getCommentcount()) + "");
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 减少评论数量 1
     */
    public final void decrementCommentCount(@NonNull String postId) {
        if (TextUtils.isEmpty(postId))
            return;
        for (Post post : getItems()) {
            if (TextUtils.equals(post.getId(), postId)) {
                // For "4" this stores "3"; the same parsing rule as in incrementCommentCount
                // applies.
                post.setCommentcount(-1 + Integer.parseInt(post.getCommentcount()) + "");
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The Companion class holds no members; this field is its only instance.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {

        }
    }
}
