/*
 * Adapts a mixed list of Remind and SessionEntity objects to ListView rows of a single layout.
 * getView reuses the recycled row when one is given and hands it, with the item, to bind, which is
 * public and static so it needs no adapter instance. For a chat, bind reads the ChatBean and takes
 * the other person's side by comparing toUid with the logged-in user's id, falling back to the
 * session's own name and to empty text when the chat data is missing.
 */
package com.zenvavex.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.online.R;
import com.tencent.TIMTextElem;
import com.zenvavex.base.bean.ChatBean;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.SessionEntity;

import java.util.List;

/**
 * A message list (ListView) over SessionList's rows: a kind of remind (its newest remind and how
 * many are new) or a chat (the other person, the last message and how many are unread).
 */
public class MsgListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Any element that is not a Remind is cast to SessionEntity in bind, so an element of any
     * other type makes bind throw a ClassCastException.
     */
    private final List<Object> items;

    public MsgListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With one row layout, any recycled view can be rebound to any item.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        bind(row, items.get(position));
        return row;
    }

    /** Shows item (a Remind or a SessionEntity) in a message_list_item row. */
    public static void bind(View row, Object item) {
        Context context = row.getContext();
        ImageView icon = (ImageView) row.findViewById(R.id.message_icon);
        TextView title = (TextView) row.findViewById(R.id.message_title);
        TextView content = (TextView) row.findViewById(R.id.message_content);
        TextView time = (TextView) row.findViewById(R.id.message_time);
        TextView count = (TextView) row.findViewById(R.id.message_count);
        long now = System.currentTimeMillis();
        long unread;
        if (item instanceof Remind) {
            Remind remind = (Remind) item;
            // Cancels an image load left from when this row showed a chat, so it cannot replace
            // the launcher icon once it finishes.
            Glide.clear(icon);
            icon.setImageResource(R.mipmap.ic_launcher);
            title.setText(remind.name);
            content.setText(remind.desc);
            // A preformatted time string wins; otherwise ctime, in seconds, is shown relative to
            // now.
            time.setText(!TextUtils.isEmpty(remind.ctime_str) ? remind.ctime_str
                    : AccountHelper.INSTANCE.formatTimeAgo(now, remind.ctime * 1000L));
            // A remind that is not new shows no badge whatever its count: a count of 3 with isnew
            // false gives 0.
            unread = remind.isnew ? remind.count : 0;
        } else {
            SessionEntity session = (SessionEntity) item;
            ChatBean bean = ChatMessageAdapter.chatBean(session.customElem);
            String name = null;
            String head = null;
            if (bean != null) {
                // If the message went to this user, the other person is its sender; otherwise it
                // is its receiver. A toUid equal to the user's id shows fromUname and fromHeadimg.
                boolean toMe = bean.toUid != null && bean.toUid.equals(UserSession.getUserId(context));
                name = toMe ? bean.fromUname : bean.toUname;
                head = toMe ? bean.fromHeadimg : bean.toHeadimg;
            }
            // A missing or empty name from the chat data falls back to the session's name.
            title.setText(TextUtils.isEmpty(name) ? session.name : name);
            Glide.with(context).load(head).placeholder(R.mipmap.default_user_head_pic).into(icon);
            // A text message shows its raw text with no emoji drawing; any other kind shows the
            // chat data's content, or empty text without it.
            content.setText(session.elem instanceof TIMTextElem ? ((TIMTextElem) session.elem).getText()
                    : bean != null ? bean.content : "");
            time.setText(AccountHelper.INSTANCE.formatTimeAgo(now, session.time * 1000L));
            unread = session.count;
        }
        count.setText(String.valueOf(unread));
        // A count of zero or less hides the badge; the text is still set every time, so a reused
        // row never keeps an old number.
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
