/*
 * A mutable list entry; reading a field before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.zaldevia.icampus.data

import java.util.Date

class InfoItem {
    lateinit var date: Date
    lateinit var title: String
    lateinit var url: String
    lateinit var id: String
}
