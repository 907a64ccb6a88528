/*
 * Gives the activity a main-thread coroutine scope for launching coroutines directly, and cancels
 * that scope when the activity is destroyed.
 */
package app.ui.base

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import kotlin.coroutines.CoroutineContext

/**
 * 携带协程作用域余的Activity
 * 在销毁时结束掉
 */
abstract class ScopeActivity : BaseActivity(), CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = mScope.coroutineContext

    @JvmField
    val mScope = MainScope()

    init {
        //合并后的上下文未被使用
        this + CoroutineName(javaClass.simpleName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels mScope's job, because coroutineContext delegates to it.
        cancel()
    }
}
