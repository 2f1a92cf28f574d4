/*
 * Value holder for one ping outcome: a flag, a time and a loss count.
 */
package com.symero.tun.utils

data class PingResult(
    val type: Boolean,
    val pingTime: Int,
    val pingLose: Int
)
