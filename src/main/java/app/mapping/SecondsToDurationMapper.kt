package app.mapping

import app.mapper.Mapper

/** A duration in seconds as the rows and the summary show it, minutes and seconds: 125 -> "2:05". */
class SecondsToDurationMapper : Mapper<Int, String> {
    override fun map(arg: Int) = "%d:%02d".format(arg / 60, arg % 60)
}
