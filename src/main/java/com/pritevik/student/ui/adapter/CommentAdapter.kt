/*
 * Shows a list of Comment items in a RecyclerView, building each row with CommentItemLayout and
 * forwarding row taps to the click callback given to the constructor. The backing list and
 * callback come from BaseListAdapter; addComment and removeComment change that list and then
 * redraw the whole list.
 */
package com.pritevik.student.ui.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.alibaba.sdk.android.oss.OSS
import com.pritevik.amigodata.bean.Comment
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.layout.comment.CommentItemLayout
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.onClick

/**
 * Comment列表Adapter
 */
class CommentAdapter(itemClick: (View, Int) -> Unit) : BaseListAdapter<Comment>(itemClick), DataKeys {

    override var ossClient: OSS? = null

    class CommentViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * The parent's context must be a BaseActivity because it is cast to one; a null parent throws
     * at the non-null assertion.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return CommentViewHolder(
                CommentItemLayout.createView(AnkoContextImpl(parent?.context!!,
                        parent?.context as BaseActivity, false)))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The position is captured when the row is bound, so taps report the index it had at its
        // last bind; full refreshes keep this current.
        holder?.itemView?.onClick {
            itemClick(holder.itemView, position)
        }
        CommentItemLayout.bind(holder?.itemView, items[position])
    }

    override fun getItemCount() = items.size

    fun getCommentAt(index: Int) = items[index]

    /**
     * Appends to the end, so a new comment shows as the last row.
     */
    fun addComment(comment: Comment) {
        items.add(comment)
        notifyDataSetChanged()
    }

    /**
     * An empty or null id does nothing; otherwise only the first comment whose id matches is
     * removed, and the loop returns at once, so later duplicates stay.
     */
    fun removeComment(commentId: String) {
        if (!TextUtils.isEmpty(commentId)) {
            for (i in items.indices) {
                if (items[i].id == commentId) {
                    items.removeAt(i)
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }
}
