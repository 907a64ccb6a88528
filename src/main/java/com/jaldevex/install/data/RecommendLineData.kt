/*
 * Groups a titled list of GameItemData under an integer type.
 */
package com.jaldevex.install.data

data class RecommendLineData(
    val title: String,
    val type: Int,
    val data: List<GameItemData>
)
