/*
 * Pairs a phone number with its verification code, both non-null.
 */
package com.jaldevex.install.data

data class VerificationCode(
    val phone: String,
    val verificationcode: String
)
