/*
 * App-wide constants: version name, update-check URL and game id.
 */
package com.jaldevex.install

/**
 * 库全局静态通用设置
 */
object XwLibConfig {
    val libVersionName = "2.9.1"
    /**
     * 更新检查URL
     */
    val updateUrl = "https://www.gamesite.example/azq/config.xml"
    val gameId = "12021"
}
