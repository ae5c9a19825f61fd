/*
 * Reads InfoItem records from a Reader with an Android pull parser. Each content start tag begins
 * a new item, and the id, title, date and contentUrl children fill it from their trimmed text. The
 * content end tag appends the item to the list that is returned.
 */
package com.zaldevia.icampus.xmlparser

import android.util.Xml
import com.zaldevia.icampus.data.InfoItem
import org.xmlpull.v1.XmlPullParser
import java.io.Reader
import java.text.SimpleDateFormat
import java.util.LinkedList

class InfoItemsParser {

    fun parse(reader: Reader): List<InfoItem> {
        val items: MutableList<InfoItem> = LinkedList<InfoItem>()
        val parser = Xml.newPullParser()
        var item: InfoItem? = null

        parser.setInput(reader)

        // The format is built once per call and used for every date. Its parse throws
        // ParseException when the text does not begin with this pattern, and that ends the whole
        // read.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when(eventType) {
                XmlPullParser.START_TAG -> {
                    when(parser.name) {
                        "content" -> {
                            item = InfoItem()
                        }
                        "id" -> {
                            val id = parser.nextText().trim()
                            item!!.id = id

                        }
                        "title" -> {
                            val title = parser.nextText().trim()
                            // Drops the indentation after each line break: "A\n   B" becomes
                            // "A\nB".
                            item!!.title = title.replace("\n\\s+".toRegex(), "\n")

                        }
                        "date" -> {
                            val date = parser.nextText().trim()
                            println(date)
                            item!!.date = dateFormat.parse(date)
                        }
                        "contentUrl" -> {
                            val url = parser.nextText().trim()
                            item!!.url = url
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "content") {
                        items.add(item!!)
                    }
                }
            }
            eventType = parser.next()
        }
        return items
    }

}
