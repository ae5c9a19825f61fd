package com.zaldevia.icourse.model

import androidx.room.Entity

/**
 * A courseware file downloaded onto a device: one row per (wareId, device), with the file's path,
 * the course it belongs to and when it was saved (epoch milliseconds).
 */
@Entity(primaryKeys = ["wareId", "device"])
class LocalWare(
    val wareId: Int,
    val device: String,
    val path: String,
    val courseId: Int,
    val time: Long
)
