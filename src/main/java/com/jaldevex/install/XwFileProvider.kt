package com.jaldevex.install

import androidx.core.content.FileProvider

/**
 * 处理文件分享
 */
class XwFileProvider : FileProvider()
