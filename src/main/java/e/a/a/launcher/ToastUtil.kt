/*
 * Builds Toast objects from a stored application context, with a long duration by default.
 * setAppContext must run before either factory method, or the lateinit access throws. The callers
 * call show() themselves.
 */
package e.a.a.launcher

import android.app.Application
import android.content.Context
import android.widget.Toast

object ToastUtil {
    @JvmField
    val instance = this

    private lateinit var mApplicationContext: Context

    fun setAppContext(app: Application) {
        mApplicationContext = app
    }

    fun makeToastFromResource(resId: Int, duration: Int = Toast.LENGTH_LONG): Toast =
        Toast.makeText(mApplicationContext, mApplicationContext.resources.getText(resId), duration)

    fun makeToast(text: CharSequence, duration: Int = Toast.LENGTH_LONG): Toast =
        Toast.makeText(mApplicationContext, text, duration)
}
