/*
 * Wraps a single code string as an immutable event object.
 */
package com.zaldevia.icampus.event

class WXLoginEvent(val code: String)
