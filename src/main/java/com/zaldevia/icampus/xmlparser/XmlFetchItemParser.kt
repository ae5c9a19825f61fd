/*
 * Reads a UTF-8 XML stream and appends one XmlFetchItem to the caller's list for each content
 * element. Each item's English name, Chinese name and id are filled from its ename, cname and id
 * children. The list is changed in place and nothing is returned.
 */
package com.zaldevia.icampus.xmlparser

import android.util.Xml
import com.zaldevia.icampus.data.XmlFetchItem
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

class XmlFetchItemParser {
    fun parse(`is`: InputStream, list: MutableList<XmlFetchItem>) {

        val parser = Xml.newPullParser()
        parser.setInput(`is`, "utf-8")

        var item: XmlFetchItem? = null
        var eventType = parser.eventType

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val tag = parser.name
                    if (tag == "content") {
                        // A new item starts at each content opening tag. Field tags write to
                        // whichever item was started most recently, and a repeated tag overwrites
                        // the earlier value.
                        item = XmlFetchItem()
                    }
                    if (tag == "ename") {
                        item!!.nameEn = parser.nextText().trim { it <= ' ' }
                    }
                    if (tag == "cname") {
                        item!!.nameCh = parser.nextText().trim { it <= ' ' }
                    }
                    if (tag == "id") {
                        item!!.id = parser.nextText().trim { it <= ' ' }
                    }
                }

                XmlPullParser.END_TAG -> {
                    val tag = parser.name
                    if (tag == "content") {
                        // The item is added only when its content element closes, so its fields
                        // are already set.
                        list.add(item!!)
                    }
                }
            }
            eventType = parser.next()
        }
    }
}
