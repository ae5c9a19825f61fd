package com.zaldevia.icampus

import java.util.Random

// 返回区间内（含两端）的随机整数
fun IntRange.random() = Random().nextInt((endInclusive + 1) - start) + start
