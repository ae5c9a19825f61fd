/*
 * Holds one video's metadata and builds it from a JSON response. parseList checks the envelope's
 * result field, then walks its data array. Each element goes through parseItem, which fills either
 * a new instance or one passed in by a subclass.
 */
package com.zaldevia.icampus.data

import org.json.JSONObject
import java.io.Serializable

open class VideoItem : Serializable {
    var id: Int = 0            // 视频ID
    /**
     * These lateinit fields throw if read before parseItem sets them, so a VideoItem made with the
     * bare constructor has none of them ready.
     */
    lateinit var name: String         // 视频名称
    lateinit var createdDate: String  // 创建日期
    lateinit var uploadedDate: String // 视频上传日期
    var playedCount: Int = 0   // 视频播放次数
    var upVote: Int = 0        // 顶的次数
    var downVote: Int = 0      // 踩的次数
    lateinit var playId: String       // 视频播放id
    lateinit var playUrl: String      // 视频播放url
    lateinit var thumbUrl: String     // 视频略缩图

    companion object {
        fun parseList(jsonStr: String): List<VideoItem> {
            val rets = mutableListOf<VideoItem>()

            val jobj = JSONObject(jsonStr)
            // Any result other than ok aborts with the server's reason text as the message, and a
            // missing result or reason key throws JSONException instead.
            if ("ok" != jobj.getString("result"))
                throw Exception(jobj.getString("reason"))

            val arrItem = jobj.getJSONArray("data")
            val cnt = arrItem.length()
            // The returned list keeps the array's order, and an empty data array gives an empty
            // list.
            for (i in 0 until cnt) {
                val item = arrItem.getJSONObject(i)
                rets.add(parseItem(item))
            }
            return rets
        }

        internal fun parseItem(jObj: JSONObject): VideoItem {
            val vItem = VideoItem()

            parseItem(jObj, vItem)
            return vItem
        }

        /**
         * Fills a caller-owned instance so subclasses can reuse it. A missing key throws midway,
         * leaving the fields set before it in place.
         */
        internal fun parseItem(jObj: JSONObject, item: VideoItem) {
            item.id = jObj.getInt("id")
            item.name = jObj.getString("name")
            item.playId = jObj.getString("remote_id")
            item.playUrl = jObj.getString("remote_url")
            item.thumbUrl = jObj.getString("thumb")
            item.createdDate = jObj.getString("created_time")
            item.uploadedDate = jObj.getString("upload_time")
            item.playedCount = jObj.getInt("play_times")
            item.upVote = jObj.getInt("upvote")
            item.downVote = jObj.getInt("downvote")
        }
    }
}
