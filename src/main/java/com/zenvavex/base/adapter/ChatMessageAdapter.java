/*
 * Feeds a RecyclerView of chat messages from a ChatEntity list that the caller owns:
 * getItemViewType picks the right or left row layout from bSelf, onCreateViewHolder inflates it,
 * and onBindViewHolder fills the time, the send spinner, the head image and the text. Text
 * elements go through the emoji manager; any other message takes its text from the JSON
 * description of its custom element via chatBean, which MsgListAdapter also calls for its chat
 * rows. The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.zenvavex.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritevik.amigochat.emoji.EmojiManager;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.online.R;
import com.ralvarex.util.json.JsonParser;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.zenvavex.base.bean.ChatBean;
import com.zenvavex.base.bean.ChatEntity;

import java.util.List;

/**
 * The messages of a chat, oldest first: mine on the right, the other person's on the left, each
 * with its time, its sender's head image and its text (emojis drawn); a media message shows the
 * text its chat data carries. A message still being sent shows a spinner.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageHolder> {

    /**
     * View types; RIGHT marks the user's own messages.
     */
    private static final int LEFT = 0, RIGHT = 1;
    private final Context context;
    private final List<ChatEntity> messages;

    public ChatMessageAdapter(Context context, List<ChatEntity> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).bSelf ? RIGHT : LEFT;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context)
                .inflate(viewType == RIGHT ? R.layout.right_chat_item : R.layout.left_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        ChatEntity entity = messages.get(position);
        // entity.time is in seconds, hence the factor of 1000: a time of 90 becomes 90000 ms
        // before it is shown relative to now.
        holder.time.setText(AccountHelper.INSTANCE.formatTimeAgo(System.currentTimeMillis(), entity.time * 1000L));
        // Set on every bind, GONE included, because a recycled holder may still show the spinner
        // from an earlier sending message.
        holder.progress.setVisibility(entity.status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        // Loading through Glide into the holder's view replaces any earlier load still running for
        // a recycled row.
        Glide.with(context).load(entity.headimg).placeholder(R.mipmap.default_user_head_pic).into(holder.head);
        if (entity.elem instanceof TIMTextElem) {
            holder.content.setText(EmojiManager.Companion.getOrCreateInstance()
                    .dealExpression(context, ((TIMTextElem) entity.elem).getText()));
        } else {
            // Every element that is not text lands here; when no chat data can be read, the row
            // shows empty text.
            ChatBean bean = chatBean(entity.customElem);
            holder.content.setText(bean != null ? bean.content : "");
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /** The chat data (sender, receiver, text) that a message's custom element carries, or null. */
    public static ChatBean chatBean(TIMElem customElem) {
        // A null element or any other element type gives null rather than an error.
        if (!(customElem instanceof TIMCustomElem)) {
            return null;
        }
        try {
            // Key "" parses the whole description as the bean, so its top-level fields map onto
            // ChatBean.
            return new JsonParser<ChatBean>(((TIMCustomElem) customElem).getDesc()).parse("", ChatBean.class);
        } catch (Exception e) {
            // Any failure while parsing yields null, so one bad message shows blank instead of
            // breaking the list.
            return null;
        }
    }

    /**
     * Looks up the four child views once per row; both row layouts must have all four ids, or the
     * bind fails on a null view.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView content;
        final ImageView head;
        final ProgressBar progress;

        MessageHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.textview_time);
            content = (TextView) itemView.findViewById(R.id.textview_content);
            head = (ImageView) itemView.findViewById(R.id.jz);
            progress = (ProgressBar) itemView.findViewById(R.id.progressbar);
        }
    }
}
