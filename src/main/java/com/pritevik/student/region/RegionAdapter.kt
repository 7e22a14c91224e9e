/*
 * Shows one vertical list built from two sources: the entries returned by RegionCodes.getCountries
 * come first, followed by the entries in datas. Each entry is a "key|name" string. The row shows
 * the name and stores the key in the row's tag, where the click handler can read it. The first row
 * of each block shows a section label. A marker appears on the row whose full entry string equals
 * the value passed to setSelectedRegion.
 */
package com.pritevik.student.region

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritevik.amigodata.config.Constants
import com.pritevik.student.dialogs.RegionCodes
import com.pritevik.student.online.R
import com.jakewharton.rxbinding.view.RxView
import org.jetbrains.anko.find
import java.util.concurrent.TimeUnit

class RegionAdapter(private val context: Context, private val datas: List<String>, val itemClick: (View, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var selectedRegion: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var inflater = android.view.LayoutInflater.from(parent.context)
        var view = inflater.inflate(R.layout.b6, parent, false)
        return RegionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var tv_region = holder.itemView?.find<TextView>(R.id.gt)
        var person = holder.itemView?.find<TextView>(R.id.gu)
        var tv_reminder = holder.itemView?.find<TextView>(R.id.gs)

        var tv_region_value = ""

        // Positions below hotCount read from the getCountries list, and the rest read from datas.
        // For example, with hotCount 3, position 4 reads datas[1] and its label stays hidden
        // because 4 - 3 is not 0.
        var hotCount = RegionCodes.getInstance(context).getCountries.size
        if (position < hotCount) {
            tv_reminder?.text = "热门"
            tv_reminder?.visibility = if (position == 0) View.VISIBLE else View.GONE

            tv_region_value = RegionCodes.getInstance(context).getCountries.get(position)
        } else {
            tv_reminder?.text = "国家"
            tv_reminder?.visibility = if (position - hotCount == 0) View.VISIBLE else View.GONE

            tv_region_value = datas[position - hotCount]
        }

        // 分割key|name
        var kv_array = TextUtils.split(tv_region_value, "\\|")
        // TextUtils.split treats its second argument as a regex, so the pipe is escaped. Index 1
        // is the display name and index 0 is the key.
        tv_region?.text = kv_array[1]

        // 记录选中的区域数据
        holder.itemView.tag = kv_array[0]

        // The comparison is against the whole "key|name" string, so setSelectedRegion needs the
        // full entry, not only the key.
        person?.visibility = if (tv_region_value != selectedRegion) View.INVISIBLE else View.VISIBLE

        // throttleFirst drops repeat clicks that arrive within the timeout. The position captured
        // here is the one from this bind.
        RxView.clickEvents(holder.itemView).throttleFirst(Constants.DefaultValues.timeoutMillis, TimeUnit.MILLISECONDS).subscribe {
            itemClick(it.view(), position)
        }
    }

    /**
     * Passing reload as false lets the caller set the selection before the adapter is attached,
     * without forcing a redraw.
     */
    public fun setSelectedRegion(region: String?, reload:Boolean) {
        selectedRegion = region

        if(reload){
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // The row count includes both blocks, so it must match the position split used in
        // onBindViewHolder.
        return datas.size + RegionCodes.getInstance(context).getCountries.size
    }

    class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
