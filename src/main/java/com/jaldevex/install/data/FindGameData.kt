/*
 * Discovery-page game entry whose JSON keys cover, free, isdown and pf map onto clearer field
 * names. It converts into the same download and list models as the emulator entry, but it keeps
 * size as ready-made text. So the download record gets that text as is, and the game item gets it
 * parsed back into a number.
 */
package com.jaldevex.install.data

import app.network.ApiUrls
import com.google.gson.annotations.SerializedName

/**
 * 发现页列表项数据
 */
data class FindGameData(
	val id: String,
	@SerializedName("cover")
	val image: String,
	@SerializedName("free")
	val downloadUrl: String?,
	val intro: String?,
	@SerializedName("isdown")
	val isDown: Boolean = true,
	@SerializedName("pf")
	val score: String?,
	val size: String?,
	val title: String,
	val type: String?
) {
	/**
	 * Declared in the body, so filePath, progress and status stay out of the generated equals,
	 * hashCode and copy.
	 */
	var filePath: String? = null
	var progress = 0f
	var status = 0

	fun toDownloadData(): downloaddata {
		val data = downloaddata()
		data.name = title
		data.img = image
		data.downurl = downloadUrl
		data.downtype = 1
		// Unlike the emulator version, no formatting happens here, and no tags are set.
		data.filesize = size
		data.filetype = downloadUrl?.let {
			val index = it.lastIndexOf('.')
			"类型：" + it.substring(index + 1)
		}
		data.gameid = id
		data.type = type
		data.sources = downloaddata.Sources.EMULATOR
		return data
	}

	fun toGameCategoryItemData(): GameCategoryItemData {
		return GameCategoryItemData(id, title, type, downloadUrl, isDown, image, size, intro)
	}

	fun toGameItemData(): GameItemData {
		// ApiUrls.parseSize turns the size text back into a number.
		return GameItemData(id, image, title, type, ApiUrls.parseSize(size).toLong(), null, downloadUrl, null)
	}
}
