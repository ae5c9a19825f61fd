/*
 * Gives entities an integer id so CourseRepo can diff them by key.
 */
package com.zaldevia.icourse.model

interface IdContainer {
    val id: Int
}
