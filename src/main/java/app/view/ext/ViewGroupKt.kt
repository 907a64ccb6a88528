/*
 * Extensions giving ViewGroup an indexed child getter that throws when the index is out of range,
 * and a mutable iterator over its children.
 */
package app.view.ext

import android.view.View
import android.view.ViewGroup

fun ViewGroup.getChildView(index: Int): View {
    return getChildAt(index) ?:
        throw IndexOutOfBoundsException("Index: $index, Size: $childCount")
}

fun ViewGroup.iterateChildren(): MutableIterator<View> {
    return object : MutableIterator<View> {
        private var index = 0

        override fun next(): View {
            return getChildAt(index++) ?: throw IndexOutOfBoundsException()
        }

        override fun hasNext(): Boolean {
            return index < childCount
        }

        override fun remove() {
            // Steps back first, so the child that shifts into the freed slot is returned by the
            // next call to next().
            removeViewAt(--index)
        }
    }
}
