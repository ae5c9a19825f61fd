/*
 * Adds a recommendation image to a video record. Each data element carries an image field plus a
 * nested video object, and the base parser fills the nested part.
 */
package com.zaldevia.icampus.data

import org.json.JSONObject

class VideoRecommendItem : VideoItem() {
    lateinit var imageUrl: String // 推荐图片url
    /**
     * Parsing here never sets this, so it stays null until other code assigns it.
     */
    var imagePath: String? = null // 推荐图片本地数据

    companion object {
        fun parseRecommendList(jsonStr: String): List<VideoRecommendItem> {
            val rets = mutableListOf<VideoRecommendItem>()

            val jobj = JSONObject(jsonStr)
            if ("ok" != jobj.getString("result")) {
                throw Exception(jobj.getString("reason"))
            }

            val arrItem = jobj.getJSONArray("data")
            val cnt = arrItem.length()
            for (i in 0 until cnt) {
                val item = arrItem.getJSONObject(i)
                rets.add(parseItem(item))
            }
            return rets
        }

        private fun parseItem(jObj: JSONObject): VideoRecommendItem {
            val item = VideoRecommendItem()

            item.imageUrl = jObj.getString("image")
            // Base fields come from the nested video object, not from the outer element.
            VideoItem.parseItem(jObj.getJSONObject("video"), item)

            return item
        }
    }
}
