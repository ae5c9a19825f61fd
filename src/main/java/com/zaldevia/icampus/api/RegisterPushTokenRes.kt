package com.zaldevia.icampus.api

/**
 * Answer of the push token registration; only its arrival is used.
 */
class RegisterPushTokenRes
