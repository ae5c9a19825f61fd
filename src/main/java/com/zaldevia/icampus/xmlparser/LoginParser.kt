/*
 * Reads a login XML reply with a pull parser and keeps the trimmed text of the last username,
 * valid and sessionId elements seen. When the contents element closes with valid equal to YES in
 * any case, it returns a LoginResOld built from the username and session id. Otherwise it keeps
 * scanning and, at the end of the document, returns LoginResOld() with no arguments.
 */
package com.zaldevia.icampus.xmlparser

import android.util.Xml
import com.zaldevia.icampus.api.LoginResOld
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

class LoginParser {

    companion object {
        fun parse(xmlContent: String): LoginResOld {
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xmlContent))

            var eventType = parser.eventType
            var username: String? = null
            var valid: String? = null
            var sessionId: String? = null
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val tag = parser.name
                        if (tag == "username") {
                            // The trim predicate removes leading and trailing characters up to and
                            // including space, so " yes\n" becomes "yes".
                            username = parser.nextText().trim { it <= ' ' }
                        }
                        if (tag == "valid") {
                            valid = parser.nextText().trim { it <= ' ' }
                        }
                        if (tag == "sessionId") {
                            sessionId = parser.nextText().trim { it <= ' ' }
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        val tag = parser.name
                        if (tag == "contents") {
                            // For example, "yes" uppercases to "YES" and matches, while "no" does
                            // not match, so scanning goes on.
                            if ("YES" == valid!!.uppercase()) {
                                return LoginResOld(username!!, sessionId!!)
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
            return LoginResOld()
        }
    }
}
