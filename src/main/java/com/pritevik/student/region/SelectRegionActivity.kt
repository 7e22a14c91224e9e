/*
 * Lets the user pick a region from a stack of list fragments whose entries are "key|name" strings.
 * A tap on an entry that findEnglishCodes expands into a non-empty list pushes a new fragment with
 * that sub-list. Any other tap records the key and name through the fragment's callback and then
 * calls finishWithSelection, which returns them as the activity result. The region passed in the
 * intent is moved to the front of each list and marked as selected. The callback lambdas are not
 * restored along with the fragments, so onCreate attaches them again after recreation.
 */
package com.pritevik.student.region

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritevik.student.dialogs.RegionCodes
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.views.DividerDecoration
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.find
import org.jetbrains.anko.textResource
import rx.Observable

class SelectRegionActivity : BaseActivity() {
    /**
     * Written by the fragment callback and read by finishWithSelection. A result is produced only
     * when this field and selectedKey are both non-empty.
     */
    private var selectedName = ""
    /**
     * Code taken from the intent and matched against entry keys in moveRecentToFront.
     */
    private var recentRegion = ""
    /**
     * 选中区域的key
     */
    private var selectedKey = ""

    private val parseRegionCodeUtil: RegionCodes? by lazy { RegionCodes.getInstance(applicationContext) }

    /**
     * Keys for the intent extras, the result extras and the fragment arguments.
     */
    companion object {
        val RECENTLY_REGION = "recently_region"
        val REGIONS_PARAM = "regions_param"
        val countryCodeParamKey = "country_code_param"
        val selectedRegionKey = "selected_region_param"
        val selectRegionValueKey="selectregion_value_param"
        val selectRegionKeyKey="selectregion_key_param"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.by)
        setSupportActionBar(find<Toolbar>(com.pritevik.student.R.id.toolbar))
        supportActionBar?.setTitle("")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        find<TextView>(com.pritevik.student.R.id.toolbarTitleView).textResource = R.string.b0

        recentRegion = intent.getStringExtra(countryCodeParamKey)

        // On a fresh start, the first list comes from getEnglishNames. On recreation, the fragment
        // manager has already restored the fragments, so only their callbacks are wired up again.
        if (savedInstanceState == null) {
            showRegions(parseRegionCodeUtil?.getEnglishNames)
        } else {
            supportFragmentManager.fragments?.filterIsInstance<PlaceholderFragment>()?.forEach {
                it.itemClickCallback = { key, name ->
                    this.selectedKey = key
                    selectedName = name
                }
            }
        }
    }

    public fun showRegions(regions: MutableList<String>?) {
        // moveRecentToFront reorders regions in place before the list is copied into the
        // arguments. It returns the whole matching entry, which becomes the preselected row.
        val selectedKey = moveRecentToFront(regions!!)
        var bundle = Bundle()
        bundle.apply {
            putStringArrayList(REGIONS_PARAM, ArrayList(regions))
            putString(selectedRegionKey, selectedKey)
        }
        var regionListFragment = Fragment.instantiate(this, PlaceholderFragment::class.java.name, bundle) as PlaceholderFragment

        regionListFragment.itemClickCallback = { key, name ->
            this.selectedKey = key
            selectedName = name
        }

        var fragmentManager = supportFragmentManager
        var ft = fragmentManager.beginTransaction()
        // A transaction joins the back stack only when a list is already showing. Back from a
        // sub-list then returns to the parent list, while back from the first list leaves the
        // activity. add stacks the new list over the old one instead of replacing it.
        if (supportFragmentManager.findFragmentById(R.id.id) != null) {
            ft.addToBackStack(null);//替换的时候加上这一行，才能后退到上一界面
        }
        ft.add(R.id.id, regionListFragment).commit()
    }

    /**
     * Each entry must contain "|", since its key is the trimmed text before that character. A
     * match is any key that recentRegion contains, and the last match wins. For example, with
     * recentRegion "44" and entries "1|A" and "44|B", "44|B" is moved to index 0 and returned. An
     * empty string is returned when there is no match.
     */
    private fun moveRecentToFront(regions: MutableList<String>): String {
        var selectedKey = ""

        // 首先找到最近选中的元素
        if (!TextUtils.isEmpty(recentRegion)) {
            Observable.from(regions)
                    .filter {
                        val sepIndex = it.indexOf("|")
                        val key = it.substring(0, sepIndex).trim()

                        recentRegion.contains(key)
                    }
                    .subscribe {
                        selectedKey = it
                    }

            if (!TextUtils.isEmpty(selectedKey)) {
                // 将该元素移动到第一个
                if (regions.indexOf(selectedKey) != 0) {
                    regions.remove(selectedKey)
                    regions.add(0, selectedKey)
                }
            }
        }

        return selectedKey
    }

    /**
     * If the name or key is empty, no result is set and the activity just finishes. The name is
     * trimmed before it is returned.
     */
    public fun finishWithSelection() {
        if (!TextUtils.isEmpty(selectedName)&&!TextUtils.isEmpty(selectedKey)) {
            var intent = Intent()
            intent.putExtra(selectedRegionKey, selectedName.trim())
            intent.putExtra(selectRegionValueKey, selectedKey)
            setResult(Activity.RESULT_OK, intent)
        }
        super.finish()
    }

    /**
     * Reads its list and preselected entry from the arguments in onCreate. It builds the
     * RecyclerView in onActivityCreated and sends taps to onItemClick.
     */
    class PlaceholderFragment : Fragment() {
        private var recyclerView: RecyclerView? = null
        private var regionList = listOf<String>()
        private var regionCodeUtil: RegionCodes? = null
        /**
         * A no-op until the activity assigns a real callback.
         */
        var itemClickCallback: (String, String) -> Unit = {key,name->Unit}
        private var selectedKey: String? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            regionCodeUtil = RegionCodes.getInstance(activity.getApplicationContext())

            var bundle = arguments
            if (bundle != null) {
                regionList = bundle.getStringArrayList(REGIONS_PARAM)
                selectedKey = bundle.getString(selectedRegionKey, "")
            }
        }

        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return RecyclerRegionComponent().createView(AnkoContextImpl(container!!.context, container.context as BaseActivity, false))
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            recyclerView = view?.find<RecyclerView>(RecyclerRegionComponent.RECYCLER_VIEW_ID)
            var linearLayoutManager = LinearLayoutManager(activity)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView!!.layoutManager = linearLayoutManager

            // 分隔线
            var context = getContext()
            var drawable = context.resources.getDrawable(R.drawable.db)
            recyclerView?.addItemDecoration(DividerDecoration(context, drawable))

            // regionList must not be empty. The adapter type is chosen from the first entry alone,
            // and only RegionAdapter adds the getCountries block in front.
            var firstRegion = regionList.get(0)
            if (RegionCodes.getInstance(context).hasNoSeparator(firstRegion)) {
                var adapter = RegionAdapter(context, regionList, { view, i -> onItemClick(view, i) })
                adapter.setSelectedRegion(selectedKey, false);
                recyclerView!!.adapter = adapter
            } else {
                var adapter = RegionAdapter2(regionList, { view, i -> onItemClick(view, i) })
                adapter.setSelectedId(selectedKey, false);
                recyclerView!!.adapter = adapter
            }
        }

        /**
         * The key comes from the row tag set during binding. If no region name is found, the
         * English name is used instead, and an empty string if that is missing too.
         */
        public fun onItemClick(view: View?, position: Int) {
            var key = view?.tag as String;
            var regions = regionCodeUtil!!.findEnglishCodes(key)
            if (regions != null && !regions.isEmpty()) {
                (activity as SelectRegionActivity).showRegions(regions)
            } else {
                var name = regionCodeUtil!!.getRegionName(key)
                itemClickCallback(key, if (TextUtils.isEmpty(name)) regionCodeUtil?.findEnglishName(key)?:"" else name)
                view?.tag = ""
                (activity as SelectRegionActivity).finishWithSelection()
            }
        }
    }
}
