package app.ui.transition

import android.view.View
import android.view.ViewGroup
import java.lang.reflect.Method

/**
 * Both helpers look up non-public androidx.transition methods by reflection on every call. A
 * missing class or method throws to the caller.
 */
object ViewBoundsAnimator {

    /**
     * Sets the view's left, top, right and bottom through androidx.transition.ViewUtils via reflection.
     */
    fun setViewBounds(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        val clazz: Class<*> = Class.forName("androidx.transition.ViewUtils")
        val method: Method = clazz.getDeclaredMethod("setLeftTopRightBottom",
                View::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        method.setAccessible(true)
        // The method is static, so the receiver is null.
        method.invoke(null, view, left, top, right, bottom)
    }

    /**
     * Suppresses or restores layout on the ViewGroup through androidx.transition.ViewGroupUtils via reflection.
     */
    fun suppressLayout(group: ViewGroup, suppress: Boolean) {
        val clazz: Class<*> = Class.forName("androidx.transition.ViewGroupUtils")
        val method: Method = clazz.getDeclaredMethod("suppressLayout",
                ViewGroup::class.java, Boolean::class.javaPrimitiveType)
        method.setAccessible(true)
        method.invoke(null, group, suppress)
    }
}
