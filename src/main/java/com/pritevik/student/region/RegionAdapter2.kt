/*
 * Shows a list of "id|name" strings, putting the name in one text view and the id in the row's
 * tag. A second view is visible only on the row whose whole string equals the stored selection.
 * setSelectedId stores that selection and can redraw every row, and each bound row passes
 * throttled clicks to itemClick with its position.
 */
package com.pritevik.student.region

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritevik.amigodata.config.Constants
import com.pritevik.student.online.R
import com.jakewharton.rxbinding.view.RxView
import org.jetbrains.anko.find
import java.util.concurrent.TimeUnit

class RegionAdapter2(private val items: List<String>?, val itemClick: ((View,Int) -> Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RegionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.de, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items?.get(position)

        val nameView = holder.itemView?.find<TextView>(R.id.gt)
        val selectorView = holder.itemView?.find<TextView>(R.id.gu)

        // Each item is "id|name"
        val splitItems = TextUtils.split(data, "\\|")
        // Index 1 needs a "|" in the item, because an item without one splits into a single part.
        nameView?.text = splitItems[1]
        holder.itemView.tag = splitItems[0]

        // The whole raw item is compared, so a selection of "12|Moscow" marks that row but "12"
        // alone marks none.
        selectorView?.visibility = if (data == selectedId) View.VISIBLE else View.INVISIBLE

        // throttleFirst passes the first click and drops any more within timeoutMillis, and the
        // position is the one captured when the row was bound.
        RxView.clickEvents(holder.itemView).throttleFirst(Constants.DefaultValues.timeoutMillis, TimeUnit.MILLISECONDS).subscribe { itemClick(it.view(), position) }
    }

    /**
     * With updateView false the value is only stored, and rows pick it up the next time they are
     * bound.
     */
    fun setSelectedId(id: String?, updateView: Boolean) {
        this.selectedId = id
        if (updateView) this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int = this.items?.size ?: 0

    // region ViewHolders
    class RegionViewHolder(view: View) : RecyclerView.ViewHolder(view)
    // endregion
}
