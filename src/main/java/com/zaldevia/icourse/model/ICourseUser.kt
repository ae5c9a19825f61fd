/*
 * User credentials whose bound flag is true once an id is set.
 */
package com.zaldevia.icourse.model

class ICourseUser(val username: String, val ticket: String) {
    var id: Int? = null

    val bound: Boolean get() = id != null
}
