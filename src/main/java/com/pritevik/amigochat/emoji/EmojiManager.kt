/*
 * Keeps a table from bracketed emoji names to drawable ids, splits those names into fixed-size
 * pages for the picker, and turns emoji names inside text into ImageSpans. The table and pages are
 * built in the private constructor, which is reached through getOrCreateInstance. dealExpression
 * is the entry point for whole messages: it hands a SpannableString to replaceEmojis, which spans
 * each known name in turn by recursing from the end of the previous one. getEmojiSpan builds a
 * span for a single name.
 */
package com.pritevik.amigochat.emoji

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.Log
import com.pritevik.amigochat.R
import org.jetbrains.anko.dip
import java.util.regex.Pattern

class EmojiManager private constructor() {
    /**
     * mutableMapOf gives a LinkedHashMap, so iteration follows insertion order; the page layout in
     * emojiRows depends on the order of the put calls below.
     */
    val emojiMap: MutableMap<String, Int> = mutableMapOf()
    val emojiRows: MutableList<List<String>> = mutableListOf()
    /**
     * Emoji slots per page, not counting the delete entry appended after them.
     */
    private val pageSize: Int = 20

    init {
        initEmojis()
    }

    fun initEmojis() {
        emojiMap.put("[微笑]", R.drawable.expression_12x)
        emojiMap.put("[撇嘴]", R.drawable.expression_22x)
        emojiMap.put("[色]", R.drawable.expression_32x)
        emojiMap.put("[发呆]", R.drawable.expression_42x)
        emojiMap.put("[得意]", R.drawable.expression_52x)
        emojiMap.put("[流泪]", R.drawable.expression_62x)
        emojiMap.put("[害羞]", R.drawable.expression_72x)
        emojiMap.put("[闭嘴]", R.drawable.expression_82x)
        emojiMap.put("[睡]", R.drawable.expression_92x)
        emojiMap.put("[大哭]", R.drawable.expression_102x)
        emojiMap.put("[尴尬]", R.drawable.expression_112x)
        emojiMap.put("[发怒]", R.drawable.expression_122x)
        emojiMap.put("[调皮]", R.drawable.expression_132x)
        emojiMap.put("[呲牙]", R.drawable.expression_142x)
        emojiMap.put("[惊讶]", R.drawable.expression_152x)
        emojiMap.put("[难过]", R.drawable.expression_162x)
        emojiMap.put("[酷]", R.drawable.expression_172x)
        emojiMap.put("[冷汗]", R.drawable.expression_182x)
        emojiMap.put("[抓狂]", R.drawable.expression_192x)
        emojiMap.put("[吐]", R.drawable.expression_202x)
        emojiMap.put("[偷笑]", R.drawable.expression_212x)
        emojiMap.put("[愉快]", R.drawable.expression_222x)
        emojiMap.put("[白眼]", R.drawable.expression_232x)
        emojiMap.put("[傲慢]", R.drawable.expression_242x)
        emojiMap.put("[饥饿]", R.drawable.expression_252x)
        emojiMap.put("[困]", R.drawable.expression_262x)
        emojiMap.put("[惊恐]", R.drawable.expression_272x)
        emojiMap.put("[流汗]", R.drawable.expression_282x)
        emojiMap.put("[憨笑]", R.drawable.expression_292x)
        emojiMap.put("[悠闲]", R.drawable.expression_302x)
        emojiMap.put("[奋斗]", R.drawable.expression_312x)
        emojiMap.put("[咒骂]", R.drawable.expression_322x)
        emojiMap.put("[疑问]", R.drawable.expression_332x)
        emojiMap.put("[嘘]", R.drawable.expression_342x)
        emojiMap.put("[晕]", R.drawable.expression_352x)
        emojiMap.put("[疯了]", R.drawable.expression_362x)
        emojiMap.put("[衰]", R.drawable.expression_372x)
        emojiMap.put("[骷髅]", R.drawable.expression_382x)
        emojiMap.put("[敲打]", R.drawable.expression_392x)
        emojiMap.put("[再见]", R.drawable.expression_402x)
        emojiMap.put("[擦汗]", R.drawable.expression_412x)
        emojiMap.put("[抠鼻]", R.drawable.expression_422x)
        emojiMap.put("[鼓掌]", R.drawable.expression_432x)
        emojiMap.put("[糗大了]", R.drawable.expression_442x)
        emojiMap.put("[坏笑]", R.drawable.expression_452x)
        emojiMap.put("[左哼哼]", R.drawable.expression_462x)
        emojiMap.put("[右哼哼]", R.drawable.expression_472x)
        emojiMap.put("[哈欠]", R.drawable.expression_482x)
        emojiMap.put("[鄙视]", R.drawable.expression_492x)
        emojiMap.put("[委屈]", R.drawable.expression_502x)
        emojiMap.put("[快哭了]", R.drawable.expression_512x)
        emojiMap.put("[阴险]", R.drawable.expression_522x)
        emojiMap.put("[亲亲]", R.drawable.expression_532x)
        emojiMap.put("[吓]", R.drawable.expression_542x)
        emojiMap.put("[可怜]", R.drawable.expression_552x)
        emojiMap.put("[菜刀]", R.drawable.expression_562x)
        emojiMap.put("[西瓜]", R.drawable.expression_572x)
        emojiMap.put("[啤酒]", R.drawable.expression_582x)
        emojiMap.put("[篮球]", R.drawable.expression_592x)
        emojiMap.put("[乒乓]", R.drawable.expression_602x)
        emojiMap.put("[咖啡]", R.drawable.expression_612x)
        emojiMap.put("[饭]", R.drawable.expression_622x)
        emojiMap.put("[猪头]", R.drawable.expression_632x)
        emojiMap.put("[玫瑰]", R.drawable.expression_642x)
        emojiMap.put("[凋谢]", R.drawable.expression_652x)
        emojiMap.put("[嘴唇]", R.drawable.expression_662x)
        emojiMap.put("[爱心]", R.drawable.expression_672x)
        emojiMap.put("[心碎]", R.drawable.expression_682x)
        emojiMap.put("[蛋糕]", R.drawable.expression_692x)
        emojiMap.put("[闪电]", R.drawable.expression_702x)
        emojiMap.put("[炸弹]", R.drawable.expression_712x)
        emojiMap.put("[刀]", R.drawable.expression_722x)
        emojiMap.put("[足球]", R.drawable.expression_732x)
        emojiMap.put("[瓢虫]", R.drawable.expression_742x)
        emojiMap.put("[便便]", R.drawable.expression_752x)
        emojiMap.put("[月亮]", R.drawable.expression_762x)
        emojiMap.put("[太阳]", R.drawable.expression_772x)
        emojiMap.put("[礼物]", R.drawable.expression_782x)
        emojiMap.put("[拥抱]", R.drawable.expression_792x)
        emojiMap.put("[强]", R.drawable.expression_802x)
        emojiMap.put("[弱]", R.drawable.expression_812x)
        emojiMap.put("[握手]", R.drawable.expression_822x)
        emojiMap.put("[胜利]", R.drawable.expression_832x)
        emojiMap.put("[抱拳]", R.drawable.expression_842x)
        emojiMap.put("[勾引]", R.drawable.expression_852x)
        emojiMap.put("[拳头]", R.drawable.expression_862x)
        emojiMap.put("[差劲]", R.drawable.expression_872x)
        emojiMap.put("[爱你]", R.drawable.expression_882x)
        emojiMap.put("[NO]", R.drawable.expression_892x)
        emojiMap.put("[OK]", R.drawable.expression_902x)
        emojiMap.put("[爱情]", R.drawable.expression_912x)
        emojiMap.put("[飞吻]", R.drawable.expression_922x)
        emojiMap.put("[跳跳]", R.drawable.expression_932x)
        emojiMap.put("[发抖]", R.drawable.expression_942x)
        emojiMap.put("[怄火]", R.drawable.expression_952x)
        emojiMap.put("[转圈]", R.drawable.expression_962x)
        emojiMap.put("[磕头]", R.drawable.expression_972x)
        emojiMap.put("[回头]", R.drawable.expression_982x)
        emojiMap.put("[跳绳]", R.drawable.expression_992x)
        emojiMap.put("[投降]", R.drawable.expression_1002x)
        emojiMap.put("[激动]", R.drawable.expression_1012x)
        emojiMap.put("[街舞]", R.drawable.expression_1022x)
        emojiMap.put("[献吻]", R.drawable.expression_1032x)
        emojiMap.put("[左太极]", R.drawable.expression_1042x)
        emojiMap.put("[右太极]", R.drawable.expression_1052x)

        // Ceiling division: with 105 entries, 105 / 20 = 5 full pages and 5 left over, so page
        // becomes 6.
        var page = emojiMap.size / pageSize
        val left = emojiMap.size % pageSize
        if (left > 0) {
            page++
        }
        for (i in 0..page - 1) {
            var pos = 0
            val start = i * pageSize
            // end is exclusive and clamped to the map size, so with 105 entries the last page
            // covers indexes 100 to 104.
            val end = if (start + pageSize > emojiMap.size) emojiMap.size else start + pageSize
            val items = ArrayList<String>()
            // Walks the map from its first entry on every page, skipping entries before start and
            // stopping once the entry at index end - 1 has been added.
            for ((key) in emojiMap) {
                if (pos < start) {
                    pos++
                    continue
                }
                items.add(key)
                if (pos == end - 1) {
                    break
                }
                pos++
            }
            // Pads short pages with empty strings, which the adapter shows as blank cells, so the
            // delete entry keeps the same slot on every page; the last page's 5 names get 15
            // blanks.
            if (items.size < pageSize) {
                for (j in items.size..pageSize - 1) {
                    items.add("")
                }
            }
            // Every page has exactly pageSize entries here, so each row ends with DELETE_NAME as
            // its 21st entry.
            if (items.size == pageSize) {
                items.add(DELETE_NAME)
            }
            emojiRows.add(items)
        }
    }

    /**
     * Returns the name as text with a 24 dp image drawn over all of it, or null for an empty name;
     * any other name must be a key of emojiMap, because the lookup is cast straight to Int.
     */
    fun getEmojiSpan(context: Context, name: String): SpannableString? {
        if (TextUtils.isEmpty(name)) {
            return null
        }
        val iconId = emojiMap[name] as Int
        val resources = context.resources
        val dr = resources.getDrawable(iconId)
        // Anko's dip converts 24 dp to pixels; the drawable needs explicit bounds for ImageSpan to
        // size the image.
        dr.setBounds(0, 0, context.dip(24), context.dip(24))
        val span = ImageSpan(dr)
        val spannable = SpannableString(name)
        // The underlying text stays the bracketed name, so copying or sending the text yields the
        // name rather than the image.
        spannable.setSpan(span, 0, name.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * On an exception the error is logged and the string is returned with whatever spans were
     * already set.
     */
    fun dealExpression(context: Context, message: String): SpannableString {
        val spannableString = SpannableString(message)
        val sinaPatten = "\\[[^\\]]+\\]"//正则表达式所支持的表情格式为:[xxx]
        // Names are looked up exactly as matched, so although the pattern is case-insensitive,
        // "[ok]" finds no entry and only "[OK]" does.
        val pattern = Pattern.compile(sinaPatten, Pattern.CASE_INSENSITIVE)
        try {
            replaceEmojis(context, spannableString, pattern, 0)
        } catch (e: Exception) {
            Log.e("dealExpression", e.message)
        }
        return spannableString
    }

    /**
     * Finds the first match starting at or after fromIndex whose text is a key in emojiMap, spans
     * it, recurses from that match's end, then stops its own loop. Bracketed text with no entry,
     * or with a zero id, is passed over. Each call starts a fresh matcher at the beginning and
     * skips earlier matches by their start. For "x[OK]y[NO]" (length 10): [OK] at 1–5 is spanned,
     * the recursion with fromIndex 5 skips it and spans [NO] at 6–10, and recursion ends because
     * 10 is not below the length.
     */
    @Throws(Exception::class)
    private fun replaceEmojis(context: Context, spannableString: SpannableString, pattern: Pattern, fromIndex: Int) {
        val matcher = pattern.matcher(spannableString)
        while (matcher.find()) {
            val key = matcher.group()
            if (matcher.start() >= fromIndex) {
                val imgRes = emojiMap[key]
                if (imgRes != null && imgRes != 0) {
                    val resources = context.resources
                    val dr = resources?.getDrawable(imgRes)
                    dr?.setBounds(0, 0, context.dip(24), context.dip(24))
                    val imageSpan = ImageSpan(dr)
                    val index = matcher.start() + key.length
                    spannableString.setSpan(imageSpan, matcher.start(), index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    if (index < spannableString.length) {
                        //进行递归，用以处理一行中多个表情的问题
                        replaceEmojis(context, spannableString, pattern, index)
                    }
                    // The recursive call has already handled the rest of the string, so this level
                    // ends after its one span instead of rescanning the same tail.
                    break
                }
            }
        }
    }

    companion object {

        /**
         * Sentinel name placed at the end of every page; the adapter draws the delete button for
         * it instead of looking it up in emojiMap.
         */
        val DELETE_NAME = "EMOJI_DELETE_NAME"

        private var instance: EmojiManager? = null

        /**
         * Builds the manager, and with it the map and pages, on the first call, and returns that
         * same instance afterward.
         */
        fun getOrCreateInstance(): EmojiManager {
            if (instance == null) {
                instance = EmojiManager()
            }
            return instance!!
        }
    }
}
