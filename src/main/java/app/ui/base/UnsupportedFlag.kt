package app.ui.base

object UnsupportedFlag {
    /**
     * Always returns false.
     */
    fun isDisabled(): Boolean {
        return false
    }
}
