package app.ui.base

object UnsupportedFlag {
    /**
     * Always returns false in the code shown here.
     */
    fun isDisabled(): Boolean {
        return false
    }
}
