/*
 * Pairs a section title with its list of games; equality and hashing combine both fields, with the
 * list compared by its elements.
 */
package com.jaldevex.install.data

data class HomeGameData(
    val title: String,
    val data: List<GameItemData>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeGameData) return false
        if (title != other.title) return false
        if (data != other.data) return false
        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }
}
