/*
 * A detail view of one H5 game: cover, score, hits, screenshots in cutpics, and two lists of
 * H5GameSimpleData entries, tltj and rmyx.
 */
package com.jaldevex.install.data

data class H5GameDetailData(
    val id: String,
    val cover: String,
    val score: String,
    val hits: String,
    val title: String,
    val clsname: String,
    val url: String,
    val cutpics: List<String>,
    val content: String,
    val tltj: List<H5GameSimpleData>,
    val rmyx: List<H5GameSimpleData>
)
