/*
 * Converts an XML string of <content> records into AppItem objects with Android's pull parser.
 * parse walks the events in order, starts a fresh AppItem at each content start tag, fills it from
 * the trimmed text of known child elements and appends it at the content end tag. The app_url text
 * goes through parseAppUrl, which either cuts launch details out of embedded markers or keeps the
 * text as the Chinese URL.
 */
package com.zaldevia.icampus.xmlparser

import android.util.Xml
import com.zaldevia.icampus.AppList.AppItem
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

class AppParser {
    companion object {
        /**
         * Splits app_url text by plain string search, not XML parsing:
         * "<action>x</action><package>p</package><class>C</class>" gives action "x", pkg "p" and
         * mainActy "C". The package and class searches start from the beginning of the string, and
         * a missing closing marker makes indexOf return -1, so substring throws.
         */
        private fun parseAppUrl(appUrl: String, item: AppItem) {
            val indexAction = appUrl.indexOf("<action>")
            if (indexAction >= 0) {
                val indexActionEnd = appUrl.indexOf("</action>", indexAction + 1)
                val action = appUrl.substring(indexAction + "<action>".length, indexActionEnd).trim()
                item.action = action
                val indexPackage = appUrl.indexOf("<package>")
                val indexPackageEnd = appUrl.indexOf("</package>", indexPackage + 1)
                val pkg = appUrl.substring(indexPackage + "<package>".length, indexPackageEnd).trim()
                item.pkg = pkg
                val indexClass = appUrl.indexOf("<class>")
                val indexClassEnd = appUrl.indexOf("</class>", indexClass + 1)
                val clazz = appUrl.substring(indexClass + "<class>".length, indexClassEnd).trim()
                item.mainActy = clazz
            } else {
                // Without an action marker, the whole text is kept as the Chinese web URL.
                item.urlZh = appUrl
            }
        }

        fun parse(xmlContent: String): List<AppItem> {
            val items = mutableListOf<AppItem>()
            val parser = Xml.newPullParser()
            var item: AppItem? = null

            parser.setInput(StringReader(xmlContent))

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when(eventType) {
                    XmlPullParser.START_TAG -> {
                        when(parser.name) {
                            "content" -> {
                                // Field tags that come before the first content tag reach the !!
                                // below while item is still null, and the parse throws.
                                item = AppItem()
                            }
                            "id" -> {
                                val id = parser.nextText().trim()
                                item!!.id = id

                            }
                            "name_cn" -> {
                                val nameZh = parser.nextText().trim()
                                item!!.nameZh = nameZh

                            }
                            "name_en" -> {
                                val nameEn = parser.nextText().trim()
                                item!!.nameEn = nameEn

                            }
                            "app_url" -> {
                                // nextText reads the element's text and moves to its end tag, and
                                // a child element inside makes it throw, so app_url markers must
                                // arrive escaped or as CDATA.
                                val appUrl = parser.nextText().trim()
                                parseAppUrl(appUrl, item!!)

                            }
                            "app_url_en" -> {
                                val appUrl = parser.nextText().trim()
                                item!!.urlEn = appUrl

                            }
                            "icon_url" -> {
                                val iconUrl = parser.nextText().trim()
                                item!!.iconUrlZh = iconUrl

                            }
                            "icon_url_en" -> {
                                val iconUrl = parser.nextText().trim()
                                item!!.iconUrlEn = iconUrl

                            }
                            "install_url" -> {
                                val installUrl = parser.nextText().trim()
                                item!!.installUrl = installUrl
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "content") {
                            // Only the closing content tag commits the item, so each content
                            // element adds one entry.
                            items.add(item!!)
                        }
                    }
                }
                eventType = parser.next()
            }
            return items
        }

    }
}
