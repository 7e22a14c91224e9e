/*
 * Lets the user pick a school and returns it to the calling activity as a RESULT_OK intent extra
 * under SELECT_SCHOOL_EXTRA. onCreate loads a pair of hot and all schools from UserService into
 * lists that the grouped adapter shares, then builds indexPositions so the letter indexer and the
 * row headers agree on where each letter group starts. The search view filters allSchools by
 * prefix into searchResults, which a second RecyclerView shows over the main list. Back and home
 * first hide that search list before acting normally.
 */
package com.pritevik.student.ui.user

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pritevik.amigodata.bean.SchoolOption
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.views.FancyIndexer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.dl.*

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textResource

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 学校
 */
class SchoolListActivity : BaseActivity(), SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    companion object {
        /**
         * Key under which the chosen SchoolOption is put in the result intent; callers read the
         * result with the same key.
         */
        const val SELECT_SCHOOL_EXTRA = "arg_select_school";
    }

    /**
     * The same list instance is handed to groupedAdapter, so clearing and refilling it and then
     * calling notifyDataSetChanged is how the list is refreshed. Letter groups are found by
     * scanning in list order, so schools must arrive sorted by first letter.
     */
    private val allSchools = ArrayList<SchoolOption>()
    private val hotSchools = ArrayList<SchoolOption>()
    private val searchResults = ArrayList<SchoolOption>()
    private var searchSubscription: Subscription? = null
    /**
     * Maps a group key to the adapter position of the group's first row. The side indexer scrolls
     * with it, and the grouped adapter uses its values to decide which rows show a header.
     */
    private val indexPositions = mutableMapOf<String, Int>()

    private val userServices by lazy { Dispatcher.getInstance(this).getService(Dispatcher.getUserActionServiceName()) as UserService }
    /**
     * Bound member references are used so a row click reaches the activity with the adapter
     * position, which the activity maps back to its own lists.
     */
    private val groupedAdapter = GroupedSchoolAdapter(hotSchools, allSchools, this::finishWithSchool)
    private val searchAdapter = SearchResultAdapter(searchResults, this::finishWithSearchSchool);

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dl)
        setSupportActionBar(toolbar)
        //ActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle("")
        toolbarTitleView?.textResource = R.string.ep
        schoolList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        searchSchoolList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Adds one extra pixel under every row, which leaves a gap between rows; the search list
        // gets the same decoration.
        schoolList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                outRect?.bottom = outRect?.bottom!! + 1
            }
        })
        searchSchoolList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
                outRect?.bottom = outRect?.bottom!! + 1
            }
        })
        schoolList.adapter = groupedAdapter
        searchSchoolList.adapter = searchAdapter
        // Scrolls so the first row of the touched letter sits 400 pixels below the top of the
        // list. Letters with no schools have no map entry and leave the list where it is.
        fancyIndexer.setOnTouchLetterChangedListener(object : FancyIndexer.OnTouchLetterChangedListener {
            override fun onLetterChanged(s: String) {
                Observable.just(s)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .subscribe {
                            val index = indexPositions[it]
                            if (index != null) {
                                (schoolList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 400)
                            }
                        }
            }
        })
        // The result pair holds the hot schools first and the full list second. The index is
        // rebuilt before notifying so headers bind against fresh positions. The error callback
        // does nothing, so on failure the progress bar stays visible.
        userServices.getSchoolOptions(AccountHelper.getUserToken(this), true)
                .subscribe({
                    hotSchools.clear()
                    hotSchools.addAll(it.first)
                    allSchools.clear()
                    allSchools.addAll(it.second)
                    buildIndexPositions()
                    groupedAdapter.notifyDataSetChanged()
                    progressbar?.visibility = View.GONE
                }, { })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.f, menu)
        // Wires the action view of this menu item as the search box; query and close events then
        // reach this activity's listener methods.
        val searchView = MenuItemCompat.getActionView(menu?.findItem(R.id.mo)) as android.support.v7.widget.SearchView
        searchView.setOnQueryTextListener(this)
        searchView.setOnCloseListener(this)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While search results are shown, Back hides them instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchSchoolList.visibility == View.VISIBLE) {
            searchSchoolList.visibility = View.GONE
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Home hides a visible search list and stops there; otherwise it falls through to the
            // default handling.
            android.R.id.home -> if (searchSchoolList.visibility == View.VISIBLE) {
                searchSchoolList.visibility = View.GONE
                return true
            }
            R.id.mo -> searchSchoolList?.visibility = View.VISIBLE
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        searchSchools(query)
        return true
    }

    /**
     * Searching on every keystroke keeps the results in step with the typed text. An empty string
     * is a prefix of every name, so clearing the box lists all schools.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchSchools(newText)
        return true
    }

    override fun onClose(): Boolean {
        searchSchoolList?.visibility = View.GONE
        return true
    }

    // first letter -> adapter position of its first school, after the hot schools
    private fun buildIndexPositions() {
        // Worked example: with 2 hot schools and names Anqing, Anshan, Beijing, the map becomes
        // 热→0, A→2, B→4. tmp carries the previous first letter, so only the first school of each
        // run adds an entry.
        var tmp = ""
        indexPositions.put("热", 0)
        allSchools.forEach {
            val str: String = it.name.substring(0, 1).uppercase()
            if (tmp != str) {
                var index = allSchools.indexOf(it);
                indexPositions.put(str, hotSchools.size + index)
            }
            tmp = str
        }
    }

    private fun finishWithSchool(view: View, position: Int) {
        val intent = Intent()
        // Positions below hotSchools.size are hot schools; later ones are shifted into allSchools.
        // With 3 hot schools, position 4 returns allSchools[1].
        if (position < hotSchools.size) {
            intent.putExtra(SELECT_SCHOOL_EXTRA, hotSchools[position])
        } else {
            intent.putExtra(SELECT_SCHOOL_EXTRA, allSchools[position - hotSchools.size])
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun finishWithSearchSchool(view: View, position: Int) {
        val intent = Intent()
        intent.putExtra(SELECT_SCHOOL_EXTRA, this.searchResults[position])
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun searchSchools(query: String?) {
        if (query != null) {
            // Cancelling the previous search stops an older, slower query from overwriting newer
            // results. A copy of allSchools is filtered on the io thread, so that thread never
            // reads the live list; a null query leaves the results unchanged.
            searchSubscription?.unsubscribe()
            // The match is a case-insensitive prefix match on the name. The matches are collected
            // into one list, and subscribe replaces searchResults and refreshes the adapter once.
            searchSubscription = Observable.from(ArrayList(allSchools)).filter { it.name.startsWith(query, true) }
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        searchResults.clear()
                        searchResults.addAll(it)
                        searchAdapter.notifyDataSetChanged()
                    }
        }
    }

    /**
     * Shows hot schools first, then all schools, as one flat list of hotDatas.size + datas.size
     * rows.
     */
    inner class GroupedSchoolAdapter(private val hotDatas: List<SchoolOption>
                                     , private val datas: List<SchoolOption>
                                     , val itemClick: (View, Int) -> Unit)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            // The listener is set again on every bind, so a recycled row reports the position it
            // was last bound to.
            holder?.itemView?.onClick { itemClick(holder.itemView, position) }
            val tvLetter = holder?.itemView?.find<TextView>(R.id.li)
            val tvName = holder?.itemView?.find<TextView>(R.id.lj)
            val index: String
            if (position < hotDatas.size) {
                index = "热"
                val item = hotDatas[position]
                tvName?.text = item.name
            } else {
                val item = datas[position - hotDatas.size]
                index = item.name.substring(0, 1).uppercase()
                tvName?.text = item.name
            }
            // A row shows its letter header only when it starts a group, meaning its position is
            // one of the indexPositions values. The hot group's header therefore appears only on
            // row 0.
            if (indexPositions.values.contains(position)) {
                tvLetter?.visibility = View.VISIBLE
                tvLetter?.text = index
            } else {
                tvLetter?.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.dm, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = hotDatas.size.plus(datas.size)
    }

    /**
     * Lists the filtered searchResults, sharing that list with the activity, and reuses the same
     * row layout with its header view left as inflated.
     */
    inner class SearchResultAdapter(private val datas: List<SchoolOption>, val itemClick: (View, Int) -> Unit)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int  = datas.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            holder?.itemView?.onClick { itemClick(holder.itemView, position) }
            val tvName = holder?.itemView?.find<TextView>(R.id.lj)
            tvName?.text = datas[position].name
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.dm, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }
    }

}
