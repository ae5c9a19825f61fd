@file:JvmName("BookshelfActivityKt")

package com.zaldevia.icourse.ui

import com.zaldevia.common.Util
import com.zaldevia.encrypt.AESCipher
import com.zaldevia.icourse.misc.ICourseSingle

internal val AES_INIT_VEC = intArrayOf(0x12, 0x34, 0x56, 0x78, 0x90, 0xab, 0xcd, 0xef, 0x12, 0x34, 0x56, 0x78, 0x90, 0xab, 0xcd, 0xef)
    .map { it.toByte() }.toByteArray()

internal val aes: AESCipher by lazy { AESCipher(Util.hexToBytes(ICourseSingle.sysInfo.deviceId), AES_INIT_VEC) }
