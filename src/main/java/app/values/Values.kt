package app.values

/**
 * Value wrapper that hold a list of values of any type [Any]
 */
class Values(private vararg val values: Any?) {
    /**
     * Empty companion, present so extensions can be declared on Values.Companion.
     */
    companion object
}
