/*
 * Wraps a server reply as an integer status, an optional message and an optional payload; the
 * covariant T lets a result of a subtype stand where a supertype's result is expected.
 */
package com.jaldevex.install.data

data class IntApiResult<out T>(
    val status: Int,
    val msg: String?,
    val data: T? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntApiResult<*>) return false
        if (status != other.status) return false
        if (msg != other.msg) return false
        if (data != other.data) return false
        return true
    }

    override fun hashCode(): Int {
        var result = status
        result = 31 * result + (msg?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    companion object {
        private val EMPTY: IntApiResult<Any?> = IntApiResult(0, "网络连接错误", null)

        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): IntApiResult<T> {
            // Every T gets the same shared instance with status 0 and a fixed message; the cast
            // holds because its data is null, so no T value is ever read from it.
            return EMPTY as IntApiResult<T>
        }
    }
}
