/*
 * Signals download failures as an IOException, with an optional underlying cause.
 */
package com.jaldevex.install.download

import java.io.IOException

class DownloadException @JvmOverloads constructor(message: String, cause: Throwable? = null) : IOException(message, cause)
