/*
 * Pairs a username with a nickname, both non-null strings.
 */
package com.jaldevex.install.data

data class SimpleUserInfo(
    val username: String,
    val nickname: String
)
