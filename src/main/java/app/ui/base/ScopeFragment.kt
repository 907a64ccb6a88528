/*
 * Gives fragments a main-thread coroutine scope named after their class, and cancels it in
 * onDestroy.
 */
package app.ui.base

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus

/**
 * 携带协程作用域余的Fragment
 * 在销毁时结束掉
 */
abstract class ScopeFragment : TouchFragment() {
    /**
     * Replaces a cancelled scope with a fresh one, so coroutines can still be launched after an
     * earlier cancel.
     */
    fun getScope() = if (scope.isActive) scope else (MainScope() + CoroutineName(javaClass.simpleName)).also { scope = it }

    @JvmField
    var scope = MainScope() + CoroutineName(javaClass.simpleName)

    override fun onDestroy() {
        super.onDestroy()
        getScope().cancel()
    }
}
