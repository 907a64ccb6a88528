package com.jaldevex.install.data

/**
 * 发现页 数据
 */
data class FindPageData(
		val clsarr: Map<Int, String>?,
		val data: List<FindGameData>?,
		val msg: String?,
		val status: Boolean
)
