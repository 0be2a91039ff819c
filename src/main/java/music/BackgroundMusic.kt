package music

/**
 * The background music played under a story. rawValue is what settings store; index is the
 * position in the settings picker, in the order of these entries.
 */
enum class BackgroundMusic(val rawValue: Int, val label: String) {
    NONE(0, "None"),
    SLEEP(1, "Sleep"),
    CHRISTMAS(2, "Christmas");

    val index: Int get() = ordinal

    companion object {
        fun fromValue(value: Int) = entries.find { it.rawValue == value } ?: SLEEP
        fun fromIndex(index: Int) = entries.getOrElse(index) { SLEEP }
    }
}
