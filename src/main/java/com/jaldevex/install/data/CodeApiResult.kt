/*
 * Wraps an API reply as an integer code, a message and an optional payload; empty() returns one
 * shared instance with code 0.
 */
package com.jaldevex.install.data

private val EMPTY = CodeApiResult<Any>(0, "网络连接错误", null)
data class CodeApiResult<out T>(
        val code: Int,
        val msg: String?,
        val data: T? = null
){
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): CodeApiResult<T> = EMPTY as CodeApiResult<T>
    }
}
