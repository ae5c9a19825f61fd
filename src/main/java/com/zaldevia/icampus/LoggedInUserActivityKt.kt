package com.zaldevia.icampus

/**
 * setServiceHeader needs at least two entries to pick a different image.
 */
internal val SERVICES_HEADER_IDs = arrayOf(R.drawable.services_head0, R.drawable.services_head1, R.drawable.services_head2, R.drawable.services_head3, R.drawable.services_head4, R.drawable.services_head5, R.drawable.services_head6)
/**
 * 60000 ms, so the header changes once a minute.
 */
internal const val HEADER_INTERVAL = 60000L
