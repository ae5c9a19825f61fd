/*
 * A bilingual named entry whose display name, also returned by toString, follows the default
 * locale.
 */
package com.zaldevia.icampus.data

import java.io.Serializable
import java.util.Locale

class XmlFetchItem : Serializable {

    lateinit var id: String
    lateinit var nameCh: String
    lateinit var nameEn: String

    val name: String
        get() {
            val locale = Locale.getDefault();
            // Any language starting with zh picks nameCh. Others, such as en or fr, get nameEn.
            return if (locale.language.startsWith("zh")) nameCh
            else nameEn
        }

    constructor()

    constructor(id: String, nameCh: String, nameEn: String) {
        this.id = id
        this.nameCh = nameCh
        this.nameEn = nameEn
    }

    override fun toString(): String {
        return name
    }

    companion object {
        // 序列化版本号
        private val serialVersionUID = 2L
    }
}
