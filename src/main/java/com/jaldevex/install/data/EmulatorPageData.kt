/*
 * Page of emulator games. Gson reads the "clsidarr" object into an insertion-ordered map and reads
 * the item array alongside it.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class EmulatorPageData(
	@SerializedName("clsidarr")
	val types: LinkedHashMap<String, String>,
	val list: Array<GameCategoryItemData>
) {
	/**
	 * Data classes compare arrays by reference, so equality and hashing use the array contents
	 * instead.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (EmulatorPageData::class.java != other?.javaClass) return false

		other as EmulatorPageData

		if (types != other.types) return false
		if (!list.contentEquals(other.list)) return false

		return true
	}

	override fun hashCode(): Int {
		return types.hashCode() * 31 + list.contentHashCode()
	}
}
