@file:JvmName("BookshelfAdapterKt")

package com.zaldevia.icourse.ui

const val BOOK_HEIGHT = 150
const val BOOK_WIDTH =108
