package app.magician

// Gender of a hero or a magician theme. `value` is what the models store, `position` the place of
// the choice in the gender selector.
enum class Gender(val value: Int, val position: Int) {
    MALE(1, 0),
    FEMALE(2, 1),
    NO_MATTER(0, 2);

    companion object {
        fun fromValue(value: Int): Gender = entries.firstOrNull { it.value == value } ?: NO_MATTER
    }
}
