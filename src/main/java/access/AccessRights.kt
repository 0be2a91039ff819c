package access

/** What the debug menu lets its user do; travels as its raw value in an intent extra. */
enum class AccessRights(private val rawValue: Int) {
    NONE(0),
    CLIENT(1),
    ADMIN(2);

    fun toRawValue() = rawValue

    companion object {
        /** An unknown or missing raw value grants nothing. */
        fun fromRawValue(raw: Int) = entries.firstOrNull { it.rawValue == raw } ?: NONE
    }
}
