package app.mapper

// Maps a title string resource to its detailed title resource, if there is one.
class MagicianLocationToDetailedLocationMapper : Mapper<Int, Int?> {
    /**
     * Any id not listed yields null.
     */
    override fun map(arg: Int) = when (arg) {
        2132017785 -> 2132017786
        2132017788 -> 2132017789
        2132017814 -> 2132017815
        2132017820 -> 2132017821
        else -> null
    }
}
