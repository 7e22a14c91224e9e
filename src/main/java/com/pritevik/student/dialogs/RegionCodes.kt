/*
 * Loads region data from two asset text files into name and code lists, then turns a region code
 * into a full display name and lists the direct children of a code. The single instance comes from
 * getInstance, whose init block fills the lists. clear empties the lists and drops the instance,
 * so the next getInstance reads the files again. Name building goes through findEntry, which
 * stores in matchPath the entries scanned up to a match. The recursive build methods then climb to
 * parent levels by searching only that stored prefix.
 */
package com.pritevik.student.dialogs

import android.content.Context
import android.text.TextUtils
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

/**
 * @description 生成区域 code 之间的关系
 */
class RegionCodes private constructor(private val context: Context) {

    //英文名称列表
    private val englishNames: MutableList<String>
    //中文名称列表
    private val chineseNames: MutableList<String>
    //中文编码列表
    private val chineseCodes: MutableList<String>
    //英文编码列表
    private val englishCodes: MutableList<String>
    //英文国家名称列表
    private val countries: List<String> = mutableListOf("CN|China", "US|United States", "CA|Canada")
    //匹配路层堆栈
    private var matchPath: MutableList<String>

    /**
     * Fixed list of "CODE|Name" entries that does not depend on the loaded files.
     */
    val getCountries: List<String>
        get() = countries

    /**
     * Returns the live list rather than a copy, so callers see clear() empty it.
     */
    val getEnglishNames: MutableList<String>
        get() = englishNames

    /**
     * 清除内存
     */
    fun clear() {
        englishNames.clear()
        chineseNames.clear()
        chineseCodes.clear()
        englishCodes.clear()
        matchPath.clear()
        // The next getInstance builds a new object and reloads both files, while this object keeps
        // its now empty lists.
        instance = null
    }

    /**
     * 查找下一级英文区域编码
     */
    fun findEnglishCodes(code: String): ArrayList<String> {
        var codes = ArrayList<String>()
        if (!TextUtils.isEmpty(code)) {
            // Appending the separator makes code "CN" become key "CN_". See RegionCodeFilter for
            // how deeper levels are excluded.
            val key = code + RegionCodes.separator
            // With no scheduler, the Observable emits synchronously during subscribe, so codes is
            // filled before the return below.
            Observable.from<String>(englishCodes)
                    .filter(RegionCodeFilter(key))
                    .subscribe(RegionCodeCollector(codes))
        }
        return codes
    }

    /**
     * 生成英文区域列表数据
     */
    @Throws(IOException::class)
    private fun loadEnglishRegions() {
        val assetManager = context.assets
        val inputStream = assetManager.open("regioncode4assets_en.txt")
        val inputStreamReader = InputStreamReader(inputStream)
        val br = BufferedReader(inputStreamReader)
        var line: String?
        do {
            line = br.readLine()
            // Reading stops at the first empty line or at end of file, so any lines after a blank
            // line are ignored.
            if (TextUtils.isEmpty(line)) {
                break
            }
            val str = line!!.replace("\n", "").trim { it <= ' ' }
            // Lines holding the separator are hierarchical code entries. All other lines are
            // "ID|Name" pairs that findEnglishName parses.
            if (str.contains("_")) {
                englishCodes.add(str)
            } else {
                englishNames.add(str)
            }
        } while (!TextUtils.isEmpty(line))
        br.close()
        inputStreamReader.close()
        inputStream.close()
    }

    /**
     * 生成中文区域列表数据
     */
    @Throws(IOException::class)
    private fun loadChineseRegions() {
        val assetManager = context.assets
        val inputStream = assetManager.open("regioncode4assets_cn.txt")
        val inputStreamReader = InputStreamReader(inputStream)
        val br = BufferedReader(inputStreamReader)
        var line: String?
        do {
            line = br.readLine()
            if (TextUtils.isEmpty(line)) {
                break
            }
            val str = line!!.replace("\n", "").trim { it <= ' ' }
            // Same rules as loadEnglishRegions, but the lines go to the Chinese lists.
            if (str.contains("_")) {
                chineseCodes.add(str)
            } else {
                chineseNames.add(str)
            }
        } while (!TextUtils.isEmpty(line))
        br.close()
        inputStreamReader.close()
        inputStream.close()
    }

    /**
     * 获取中文区域名称（外国+国家+省份+城市+区县）
     * 根据区域code，查找区域编码的中文名称
     */
    fun formatChineseRegion(key: String): String {
        // If no code entry contains key, findEntry returns "" and buildChineseName turns that into
        // "".
        return if (TextUtils.isEmpty(key)) {
            ""
        } else buildChineseName(findEntry(key, chineseCodes))
    }

    /**
     * 获取英文区域名称
     * 根据英文区域code，查找区域编码的英文名称
     */
    fun formatEnglishRegion(key: String): String {
        return if (TextUtils.isEmpty(key)) {
            ""
        } else buildEnglishName(findEntry(key, englishCodes))
    }

    /**
     * 根据区域编码，查找区域名称
     */
    fun findEnglishName(key: String): String {
        var name = ""
        for (item in englishNames) {
            // The id is the text before the first "|" and is compared ignoring case, so "cn" finds
            // "CN|China". No match returns "".
            val id = item.substring(0, item.indexOf("|"))
            name = item.substring(item.indexOf("|") + 1)
            if (key.equals(id, ignoreCase = true)) {
                return name
            }
        }
        return ""
    }

    /**
     * 根据区域编码，查找区域中文名称
     */
    fun findChineseName(key: String): String {
        var name = ""
        for (item in chineseNames) {
            val id = item.substring(0, item.indexOf("|"))
            name = item.substring(item.indexOf("|") + 1)
            if (key.equals(id, ignoreCase = true)) {
                return name
            }
        }
        return ""
    }

    /**
     * 获取区域名称
     */
    fun getRegionName(key: String): String {
        // Delegates to the English formatter only.
        return formatEnglishRegion(key)
    }

    /**
     * 查找第一个包含filter的条目，并记录匹配路径
     */
    private fun findEntry(filter: String, codes: MutableList<String>): String {
        var pathInfo: MutableList<String>
        pathInfo = ArrayList()
        for (item in codes) {
            // pathInfo grows with every entry scanned, so on a match it holds all entries up to
            // and including the hit, in list order.
            pathInfo.add(item)
            // Matching is by substring, so the first entry containing filter anywhere wins.
            if (item.contains(filter)) {
                // matchPath is replaced only on a match. On a miss it keeps its previous contents.
                matchPath = pathInfo
                return item
            }
        }
        return ""
    }

    /**
     * 查找中文外国+国家+省份+城市+区县 区域名称
     * 递归查找
     */
    private fun buildChineseName(entry: String): String {
        var name = ""
        if (!TextUtils.isEmpty(entry)) {
            var region = entry.substring(entry.lastIndexOf("|") + 1)
            val prev = entry.substring(0, entry.lastIndexOf("|"))
            region += " "
            // prev is a prefix of entry, so the last separator's index in entry also fits prev
            // while that separator lies before the last "|". Example: "CN_11_01|Dongcheng" gives
            // region "Dongcheng " and nextKey "CN_11".
            val nextKey = prev.substring(0, entry.lastIndexOf("_"))
            // A key without a separator is the top level, whose name comes from chineseNames. For
            // example, "CN_11|Beijing" yields findChineseName("CN") + " Beijing". matchPath is
            // cleared so that the next lookup starts fresh.
            if (!nextKey.contains("_")) {
                matchPath.clear()
                return findChineseName(nextKey) + " " + region.trim { it <= ' ' }
            }
            // The parent is searched only among entries at or before the child, and findEntry
            // narrows matchPath again for the next level.
            val next = findEntry(nextKey, matchPath)
            // Parent names are prepended, so the Chinese name reads from the top level down.
            name = buildChineseName(next) + " " + region
        }
        return name.trim { it <= ' ' }
    }

    /**
     * 查找英文外国+国家+省份+城市+区县 区域名称
     * 递归查找
     */
    private fun buildEnglishName(entry: String): String {
        var name = ""
        if (!TextUtils.isEmpty(entry)) {
            // An entry without "|" is treated as a bare id and looked up directly in englishNames.
            if (entry.indexOf("|") < 0)
                name = findEnglishName(entry)
            else {
                var subLevel = entry.substring(entry.lastIndexOf("|") + 1)
                val prev = entry.substring(0, entry.lastIndexOf("|"))
                subLevel = " $subLevel"
                val nextKey = prev.substring(0, entry.lastIndexOf("_"))
                if (!nextKey.contains("_")) {
                    matchPath.clear()
                    // The English order is reversed, with the lowest level first and the top-level
                    // name last. For example, "CN_11|Beijing" gives "Beijing " followed by
                    // findEnglishName("CN").
                    return subLevel.trim { it <= ' ' } + " " + findEnglishName(nextKey)
                }
                name = subLevel + " " + buildEnglishName(findEntry(nextKey, matchPath))
            }
        }
        return name.trim { it <= ' ' }
    }

    /**
     * 验证region code是否无分隔符
     */
    fun hasNoSeparator(str: String): Boolean {
        // True for a top-level code such as "CN".
        return !str.contains(RegionCodes.separator)
    }

    companion object {
        private var instance: RegionCodes? = null

        /**
         * 分隔符
         */
        val separator = "_"

        /**
         * The context from the first call is kept for the instance's life. Later contexts are
         * ignored until clear resets the instance.
         */
        fun getInstance(context: Context): RegionCodes {
            if (instance == null) {
                instance = RegionCodes(context)
            }
            return instance!!
        }
    }

    init {
        this.matchPath = mutableListOf()!!
        this.englishNames = mutableListOf()!!
        this.englishCodes = mutableListOf()!!
        this.chineseNames = mutableListOf()!!
        this.chineseCodes = mutableListOf()!!
        try {
            // Chinese data loads first. If a file fails to open or read, the exception is only
            // printed and the remaining loading is skipped, leaving the lists partly filled.
            this.loadChineseRegions()
            this.loadEnglishRegions()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private class RegionCodeFilter(private val filter: String) : Func1<String, Boolean> {
        override fun call(s: String): Boolean {
            // Removes every occurrence of the parent key and keeps the entry only if no separator
            // is left, that is, a direct child. With key "CN_", "CN_11|Beijing" passes as
            // "11|Beijing", but "CN_11_01|X" fails as "11_01|X".
            return !s.replace(filter, "").contains(RegionCodes.separator, true)
        }
    }

    private class RegionCodeCollector(private val codes: MutableList<String>) : Action1<String> {

        override fun call(s: String) {
            // Appends each passing entry, in emission order, to the list that findEnglishCodes
            // returns.
            codes.add(s)
        }
    }

}
