/*
 * Holds a key and a value, both nullable, as an immutable pair.
 */
package com.jaldevex.install.data

data class KeyValue(val key: String?, val value: String?)
