/*
 * Parcelable emulator game entry that converts itself into a download record and into the two
 * list-item models. The constructor fields travel in the parcel. The runtime progress and status
 * fields are skipped by @IgnoredOnParcel, so they come back as zero after unparcelling.
 */
package com.jaldevex.install.data

import android.os.Parcelable
import app.network.ApiUrls
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmulatorGameItemData(
	val id: String,
	var icon: String,
	var name: String,
	var type: String?,
	var size: Long = 0L,
	var downloadUrl: String?,
	val content: String? = null,
	var filePath: String? = null
) : Parcelable
{
	enum class Type(vararg val alternate: String)
	{
		/**
		 * Each constant may carry alternate labels besides its own name, as NES does with "FC".
		 */
		NES("FC"), GBC, GG, PSP, GBA, NDS, ARCADE("街机");

		companion object
		{
			@JvmStatic
			fun forName(nameOrAlternate: String?): Type? =
				if (nameOrAlternate == null)
				{
					null
				}
				else
				{
					// A null input gives null. Otherwise the first constant whose name or
					// alternate equals the input wins, so "FC" and "NES" both give NES, and
					// unmatched text gives null.
					values().find {
						nameOrAlternate == it.name || nameOrAlternate in it.alternate
					}
				}
		}
	}

	@IgnoredOnParcel
	var progress = 0f
	@IgnoredOnParcel
	var status = 0

	fun toDownloadData(): downloaddata
	{
		val data = downloaddata()
		data.name = name
		data.img = icon
		data.downurl = downloadUrl
		data.downtype = 1
		data.filesize = ApiUrls.formatSize(size.toDouble())
		// Takes the text after the last dot: "x/a.nes" gives "nes". With no dot, lastIndexOf
		// returns -1, so the whole URL is kept.
		data.filetype = downloadUrl?.let {
			val index = it.lastIndexOf('.')
			"类型：" + it.substring(index + 1)
		}
		data.gameid = id
		data.type = type
		data.sources = downloaddata.Sources.EMULATOR
		data.tags = content
		return data
	}

	fun toGameCategoryItemData(): GameCategoryItemData
	{
		return GameCategoryItemData(id, name, type, downloadUrl, true, icon, ApiUrls.formatSize(size.toDouble()), content)
	}

	fun toGameItemData(): GameItemData
	{
		// Passes the raw byte count, while the other converters pass ApiUrls.formatSize text.
		return GameItemData(id, icon, name, type, size, null, downloadUrl, null)
	}

	companion object
	{
		// Placeholder entry with only the id set and empty icon and name.
		fun createEmptyData(id: String): EmulatorGameItemData {
			return EmulatorGameItemData(id, "", "", null, 0L, null, null, null)
		}
	}
}
