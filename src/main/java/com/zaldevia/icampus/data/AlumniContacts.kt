/*
 * Parses a contacts JSON reply into two collections: a list of class names in reply order, and a
 * map from each class name to its members. The first class parsed is treated as the caller's own
 * class. Every lookup reads these two collections, which only parse fills.
 */
package com.zaldevia.icampus.data

import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedList

class AlumniContacts {
    private val mClazzes = LinkedList<String>()
    private val mContacts = hashMapOf<String, List<AlumniContactItem>>()

    /**
     * Null only when the reply listed no classes, and then myContacts is empty.
     */
    val myClazz: String?
        get() = if (mClazzes.size > 0)
            mClazzes[0]
        else
            null
    
    val myContacts: List<AlumniContactItem>
        get() = getClazzContacts(myClazz)

    val clazzes: Array<String>
        get() = mClazzes.toTypedArray()

    /**
     * A non-null name must be one of clazzes, or the !! lookup throws.
     */
    fun getClazzContacts(clazzName: String?): List<AlumniContactItem> {
        return if (clazzName == null) emptyList() else mContacts[clazzName]!!
    }

    /**
     * index must lie in 0 until clazzes.size.
     */
    fun getClazzContacts(index: Int): List<AlumniContactItem> {
        return mContacts[mClazzes[index]]!!
    }

    companion object {
        fun parse(json: String): AlumniContacts {
            val root = JSONObject(json)
            val result = root.getString("result")
            // Any result other than "ok" aborts the parse, using the reply's reason as the
            // message.
            if ("ok" != result) {
                throw Exception(root.getString("reason"))
            }
            val alumni = AlumniContacts()

            val contacts = root.getJSONArray("contacts")
            for (i in 0 until contacts.length()) {
                val cContact = contacts.getJSONObject(i)
                val clazzName = cContact.getString("class_name")
                // A repeated class name is listed twice, but the map keeps only the later member
                // list, so both entries return that list.
                alumni.mClazzes.add(clazzName)

                val clazz = ArrayList<AlumniContactItem>()
                alumni.mContacts[clazzName] = clazz

                val members = cContact.getJSONArray("class_members")
                for (j in 0 until members.length()) {
                    val contact = AlumniContactItem()
                    clazz.add(contact)

                    val member = members.getJSONObject(j)

                    // Every field here, and photo_link too, must be present. getString throws
                    // JSONException for a missing key, which fails the whole parse.
                    for (field in arrayOf("email", "phone_office", "name_cn", "name_en", "company_cn",
                            "company_en", "title_cn", "title_en")) {

                        val value = member.getString(field)
                        contact.put(field, value)
                    }

                    val portrait = member.getString("photo_link")
                    contact.put("portrait_url", portrait)
                }
            }

            return alumni
        }
    }
}
