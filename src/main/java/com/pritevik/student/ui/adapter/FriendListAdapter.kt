/*
 * Binds Friend items into list rows with a circular avatar, an HTML name with an optional marker,
 * school, formatted region and a follow button. onBindViewHolder fills the inflated ax row from
 * items[position] and sends row taps to BaseListAdapter's itemClick. A follow tap passes the
 * friend's id to FollowPresenter2.follow.
 */
package com.pritevik.student.ui.adapter

import jp.wasabeef.glide.transformations.CropCircleTransformation
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.amigodata.bean.Friend
import com.pritevik.student.dialogs.RegionCodes
import com.pritevik.student.online.R
import com.pritevik.student.present.FollowPresenter2
import com.bumptech.glide.Glide
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class FriendListAdapter(val followPresenter: FollowPresenter2, itemClickCallBack: (View, Int) -> Unit) : BaseListAdapter<Friend>(itemClickCallBack) {

    /**
     * Used by the follow click handler to read the friend at the bound position.
     */
    fun getFriend(index: Int): Friend = this.items[index]

    private class FriendViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder?.itemView?.onClick {
            itemClick(holder.itemView, position)
        }
        val friend = this.items[position]
        val icon = holder?.itemView?.let { it.findViewById(R.id.g0) as ImageView }
        val nameTxt = holder?.itemView?.let { it.findViewById(R.id.f0) as TextView }
        val schoolName = holder?.itemView?.let { it.findViewById(R.id.e8) as TextView }
        val address = holder?.itemView?.let { it.findViewById(R.id.gf) as TextView }
        val followButton = holder?.itemView?.let { it.findViewById(R.id.fv) as Button }
        /**
         * Shows bt while loading and ch on failure, and crops the thumbnail to a circle using
         * Glide's shared bitmap pool.
         */
        Glide.with(holder?.itemView?.context).load(friend.headimg?.thumb)
                .asBitmap().centerCrop()
                .placeholder(R.drawable.bt)
                .error(R.drawable.ch)
                .transform(CropCircleTransformation(Glide.get(holder?.itemView?.context).bitmapPool)).into(icon);

        nameTxt?.text = Html.fromHtml(friend.uname)
        /**
         * Both branches set the drawable because rows are recycled; without the else, a reused row
         * would keep an earlier friend's ax marker.
         */
        if (friend.isVMark) {
            nameTxt?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        }else{
            nameTxt?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        schoolName?.text = friend.school?.ename
        if (address != null) {
            // RegionCodes formats friend.city, and the result fills the c4 format string, which is
            // then rendered as HTML.
            val addressTxt = holder?.itemView?.context?.getString(R.string.c4, RegionCodes.getInstance(holder.itemView.context!!)?.formatChineseRegion(friend.city))
            address.text = Html.fromHtml(addressTxt)
        }

        /**
         * Only the exact string "1" gives the bx/eg/a_ styling and a disabled button; any other
         * value, null included, gives bu/er white styling and an enabled button.
         */
        if (friend.collect == "1") {
            followButton?.textResource = R.string.bx
            followButton?.backgroundResource = R.drawable.eg
            followButton?.textColor = ContextCompat.getColor(holder?.itemView?.context, R.color.a_)
        } else {
            followButton?.textResource = R.string.bu
            followButton?.backgroundResource = R.drawable.er
            followButton?.textColor = Color.WHITE
        }

        if (friend.collect == "1") {
            followButton?.isEnabled = false
        } else {
            followButton?.isEnabled = true
            followButton?.onClick {
                followPresenter.follow(getFriend(position)?.id!!, false);
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return FriendViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.ax,parent,false))
    }
}
