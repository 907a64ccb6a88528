package com.jaldevex.install.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.File

/** The view under this one (itself included) that shows [text], such as a tab title. */
fun View.withText(text: String): TextView = views(this).filterIsInstance<TextView>().first { it.text.toString() == text }

/**
 * Depth-first, parent before children, and lazy. So first() in withText stops at the earliest
 * match, and it throws NoSuchElementException when nothing matches.
 */
private fun views(view: View): Sequence<View> = sequence {
    yield(view)
    if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
}

/** The requests the stub server logs from now on ("GET host/path?query -> code" lines of its log). */
class StubRequests {
    private val log = File("target/stub/server.log")
    /**
     * Byte length of the log at construction. Only bytes written after it are read.
     */
    private val start = log.length().toInt()

    /**
     * With a trailing newline in the log, the last element is an empty string.
     */
    fun list(): List<String> = log.readBytes().let { String(it, start, it.size - start) }.lines()
}

/**
 * A finger drawn down from the top of this list's refresh layout. The spinner's animation, at whose
 * end the layout tells its listener, does not run under Robolectric: the listener is told here.
 */
fun SwipeRefreshLayout.pullDown() {
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 20f, 0))
    // Moves 20 px at a time from y 40 to y 800, which is 39 moves.
    for (y in 40..800 step 20) dispatchTouchEvent(MotionEvent.obtain(0, y.toLong(), MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
    dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 100f, 800f, 0))
    check(isRefreshing) { "not pulled far enough" }
    // A private field of SwipeRefreshLayout reached by reflection. A rename in that library breaks
    // this line.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
