/*
 * Passes each message to every wrapped logger in list order, so a logger that throws stops the
 * ones after it.
 */
package logging2

class CompositeLogger(private val loggers: List<Logger>): Logger {

    constructor(vararg loggers: Logger) : this(loggers.toList())

    override fun log(arg: String) = loggers.forEach { it.log(arg) }

    companion object{

        fun create(first: Logger, logger: Logger) = CompositeLogger(first, logger)

    }

}
