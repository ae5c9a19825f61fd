/*
 * Chooses a push SDK initializer from a vendor name. Any unrecognised name falls back to Xiaomi.
 */
package com.zaldevia.icampus.push

interface PushInitializer {
    fun init(appId: String, appKey: String)

    companion object {
        fun getInstance(vendor: String): PushInitializer {
            return when (vendor) {
                "huawei" -> HuaweiInitializer()
                "google" -> GoogleInitializer()
                else -> MiInitializer()
            }
        }
    }
}
