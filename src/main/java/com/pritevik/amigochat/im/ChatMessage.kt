/*
 * Holds one chat message and converts it to and from a flat JSON object. fromJson and toJson spell
 * every key the same way, so a message written by toJson reads back with the same field values.
 * The companion supplies the numeric codes stored in the type field.
 */
package com.pritevik.amigochat.im

import org.json.JSONException
import org.json.JSONObject

class ChatMessage {

    var content = ""
    var toHeadImg = ""
    var toUname = ""
    var toUid = ""
    var fromHeadImg = ""
    var fromUname = ""
    var fileName = ""
    var path = ""
    var type = 0
    var fileLength = 0

    companion object MessageParser {
        private val TYPE_TEXT = 0
        private var TYPE_IMAGE = 1
        private var TYPE_FILE = 2
        private var TYPE_VOICE = 3

        init {
            // The init block runs after the private initializers, so each code is one above the
            // previous one: image 1, file 2, voice 3.
            TYPE_IMAGE = typeText + 1
            TYPE_FILE = typeImage + 1
            TYPE_VOICE = typeFile + 1
        }

        internal fun fromJson(json: String): ChatMessage {
            // Malformed JSON makes this constructor throw JSONException out of fromJson. Missing
            // keys are not errors, because optString and optInt fall back to an empty string and
            // 0.
            val jsonObj = JSONObject(json)
            val message = ChatMessage()
            message.content = jsonObj.optString("content")
            // The key must stay "fileLenght" so that it matches what toJson writes.
            message.fileLength = jsonObj.optInt("fileLenght")
            message.fileName = jsonObj.optString("fileName")
            message.fromHeadImg = jsonObj.optString("fromHeadimg")
            message.fromUname = jsonObj.optString("fromUname")
            message.path = jsonObj.optString("path")
            message.toHeadImg = jsonObj.optString("toHeadimg")
            message.toUid = jsonObj.optString("toUid")
            message.toUname = jsonObj.optString("toUname")
            message.type = jsonObj.optInt("type")
            return message
        }

        internal val typeText: Int
            get() = TYPE_TEXT
        internal val typeImage: Int
            get() = TYPE_IMAGE
        internal val typeFile: Int
            get() = TYPE_FILE
    }

    fun toJson(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("content", content)
            jsonObject.put("toHeadimg", toHeadImg)
            jsonObject.put("toUname", toUname)
            jsonObject.put("fromHeadimg", fromHeadImg)
            jsonObject.put("fromUname", fromUname)
            jsonObject.put("toUid", toUid)
            jsonObject.put("fileName", fileName)
            jsonObject.put("type", type)
            jsonObject.put("fileLenght", fileLength)
            jsonObject.put("path", path)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject.toString()
    }
}
