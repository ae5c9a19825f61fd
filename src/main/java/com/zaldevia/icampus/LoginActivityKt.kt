@file:JvmName("LoginActivityKt")

package com.zaldevia.icampus

import java.util.Calendar

internal fun resIdFromSeason(): Int {

    when (Calendar.getInstance().get(Calendar.MONTH)) {
        in 2..4 -> return R.drawable.bg_spring
        in 5..7 -> return R.drawable.bg_summer
        11, 0, 1 -> return R.drawable.bg_winter
        else -> return R.drawable.bg_autumn
    }
}
