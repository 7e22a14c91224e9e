package com.pritevik.amigochat.widgets

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.widget.GridView
import com.pritevik.amigochat.adapter.EmojiAdapter
import com.pritevik.amigochat.adapter.EmojiPagerAdapter
import com.pritevik.amigochat.emoji.EmojiManager

/**
 * Pages of emoji, one row of EmojiManager each: a tap on an emoji hands its key to the add event,
 * a tap on the delete cell calls the delete event.
 */
class EmojiViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private var addEmojiEvent: (String) -> Unit = {}
    private var deleteEmojiEvent: () -> Unit = {}

    init {
        adapter = EmojiPagerAdapter(EmojiManager.getOrCreateInstance().emojiRows.map { row ->
            GridView(context).apply {
                numColumns = 7
                adapter = EmojiAdapter(context, row)
                setOnItemClickListener { _, _, position, _ ->
                    val name = row[position]
                    if (name == EmojiManager.DELETE_NAME) deleteEmojiEvent() else if (name.isNotEmpty()) addEmojiEvent(name)
                }
            }
        })
    }

    fun setAddEmojiEvent(event: (String) -> Unit) {
        addEmojiEvent = event
    }

    fun setDeleteEmojiEvent(event: () -> Unit) {
        deleteEmojiEvent = event
    }
}
