/*
 * Wraps an API reply as a boolean status, a message and an optional payload; empty() returns one
 * shared failure instance carrying a fixed message.
 */
package com.jaldevex.install.data

private val EMPTY = BoolApiResult<Any>(false, "网络连接错误", null)

data class BoolApiResult<out T>(
    val status: Boolean,
    val msg: String?,
    val data: T? = null
) {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): BoolApiResult<T> = EMPTY as BoolApiResult<T>
    }
}
