/*
 * Reads an XML stream of alumni records into a list of AlumniItem objects in a single forward pass
 * of a pull parser. Each content start tag begins a new item, the field tags inside it fill that
 * item's properties with trimmed text, and the matching content end tag appends it to the result.
 * Tags with other names are skipped, and a document with no content elements yields an empty list.
 */
package com.zaldevia.icampus.xmlparser

import android.util.Xml

import com.zaldevia.icampus.data.AlumniItem

import java.io.InputStream

import org.xmlpull.v1.XmlPullParser

/**
 * No state is kept between calls; each parse creates its own parser.
 */
class AlumniListParser {
    /**
     * Parse alumni info from xml file.
     *
     * @param is input stream of xml file
     * @return alumni list
     * @throws Exception
     */
    @Throws(Exception::class)
    fun parse(`is`: InputStream): ArrayList<AlumniItem> {
        val parser = Xml.newPullParser()
        // The stream is read as UTF-8 and is not closed here.
        parser.setInput(`is`, "utf-8")
        val ret = ArrayList<AlumniItem>()
        // A field tag before the first content tag, or a content end tag with no start, makes
        // item!! throw a NullPointerException.
        var item: AlumniItem? = null
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "content" -> item = AlumniItem()
                        "name" -> item!!.name = parser.nextText().trim { it <= ' ' }
                        "class" -> item!!.className = parser.nextText().trim { it <= ' ' }
                        "jobTitle" -> item!!.jobTitle = parser.nextText().trim { it <= ' ' }
                        "email" -> item!!.email = parser.nextText().trim { it <= ' ' }.replace(",", "\n")
                        "companyName" -> item!!.company = parser.nextText().trim { it <= ' ' }
                        "companyAddressE" -> item!!.addressEn = parser.nextText().trim { it <= ' ' }
                        "companyAddressC" -> item!!.addressCh = parser.nextText().trim { it <= ' ' }
                        "companyPhone" -> item!!.tel = parser.nextText().trim { it <= ' ' }
                        "companyFax" -> item!!.fax = parser.nextText().trim { it <= ' ' }
                        "imageUrl" -> item!!.imageUrl = parser.nextText().trim { it <= ' ' }.replace("\\s+".toRegex(), "")
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "content") {
                        ret.add(item!!)
                    }
                }
            }
            // For field tags nextText has already moved the parser to that tag's end, so next()
            // continues after it.
            eventType = parser.next()
        }
        return ret
    }
}
