package com.jaldevex.install.ui

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, its clock moving on with real time, until [done] holds: network calls
 * run on other threads and post back to it, and the screens wait with delays and postDelayed.
 */
fun runUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // done is checked before any idling, so a condition that already holds returns at once. Past
    // timeoutMs, check throws IllegalStateException.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        // Each round sleeps 20 ms but moves the looper clock 50 ms, so postDelayed work comes due
        // faster than real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** Runs the main looper for [ms] of real time, for a check that nothing more happens. */
fun settle(ms: Long = 1000) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** Waits for the SMS code that the stub server logs (target/stub/server.log) as sent to [phone] for [purpose]. */
fun smsCode(phone: String, purpose: String): String {
    val sms = Regex("""\[sms] to $phone \($purpose\): (\d{6})""")
    var code: String? = null
    runUntil {
        // Rereads the whole log each round and keeps the last match, so the newest code for this
        // phone and purpose wins over earlier ones.
        code = sms.findAll(java.io.File("target/stub/server.log").readText()).lastOrNull()?.groupValues?.get(1)
        code != null
    }
    return code!!
}
