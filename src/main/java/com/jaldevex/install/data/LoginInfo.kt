/*
 * Models a login response with an optional script, a mutable token and the user's profile nested
 * under the "userinfo" key. Equality and hashing cover those three fields, with the profile
 * compared field by field through UserInfo's own equals. Because token is a var, changing it after
 * an instance is stored in a hash set or used as a map key changes its hash code.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class LoginInfo(
    val script: String?,
    var token: String,
    @SerializedName(value = "userinfo")
    val userInfo: UserInfo
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it; it takes the clock time in
     * epoch milliseconds when the constructor runs.
     */
    var lastLogin: Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginInfo) return false

        if (script != other.script) return false
        if (token != other.token) return false
        if (userInfo != other.userInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = script?.hashCode() ?: 0
        result = 31 * result + token.hashCode()
        result = 31 * result + userInfo.hashCode()
        return result
    }

    data class UserInfo(
        val username: String,
        val nickname: String,
        val uid: String,
        val avatar: String,
        val mobile: String?,
        val birth: String,
        @SerializedName(value = "gender")
        val sex: Int,
        @SerializedName(value = "renamable")
        val couldRename: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserInfo) return false

            if (username != other.username) return false
            if (nickname != other.nickname) return false
            if (uid != other.uid) return false
            if (avatar != other.avatar) return false
            if (mobile != other.mobile) return false
            if (birth != other.birth) return false
            if (sex != other.sex) return false
            if (couldRename != other.couldRename) return false

            return true
        }

        override fun hashCode(): Int {
            var result = username.hashCode()
            result = 31 * result + nickname.hashCode()
            result = 31 * result + uid.hashCode()
            result = 31 * result + avatar.hashCode()
            result = 31 * result + (mobile?.hashCode() ?: 0)
            result = 31 * result + birth.hashCode()
            // The Int read from the "gender" key goes into the hash directly, and couldRename as 1
            // or 0.
            result = 31 * result + sex
            result = 31 * result + (if (couldRename) 1 else 0)
            return result
        }
    }
}
