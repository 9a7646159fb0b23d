package insets

/** A fragment that may take the back press itself (closing its panel): true when it did. */
interface InsetsAware {
    fun shouldHandleInsets(): Boolean
}
