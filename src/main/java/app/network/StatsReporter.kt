/*
 * Report helpers for reservations, downloads and installs. Each one returns at once when the id is
 * null or empty; otherwise it passes send a fixed category label, an empty action, the name (a
 * null name becomes empty) and the id as the value.
 */
package app.network

import android.content.Context
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object StatsReporter {
    private val TAG = StatsReporter::class.java.simpleName

    private var channel = ""

    private val emptyCallback: Callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {}
        override fun onResponse(call: Call, response: Response) {}
    }

    fun setChannel(channel: String) {
        this.channel = channel
    }

    fun reportReservation(id: String, name: String) {
        // The id is non-null here, so only the empty case is checked, and the name is passed
        // through unchanged.
        if (id.isEmpty()) return
        send("预约", "", name, id)
    }

    fun reportDownload(id: String?, name: String?) {
        if (id.isNullOrEmpty()) return
        send("下载", "", name ?: "", id)
    }

    fun reportInstall(id: String?, name: String?) {
        if (id.isNullOrEmpty()) return
        send("安装", "", name ?: "", id)
    }

    @JvmOverloads
    fun send(category: String, action: String, name: String?, value: String = "0") {
    }

    fun init(context: Context) {
    }
}
