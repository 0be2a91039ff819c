package logging2

fun interface Logger {

    fun log(arg: String)

    companion object{

        fun Logger.logSeparator(){

            // 64 single dashes joined without separators give one 64-character line.
            val separator = Array(64){"-"}.joinToString("")

            this.log(separator)

        }

        // Opens a session in the log: a separator line, then the time the session began.
        fun logSession(logger: Logger) {
            logger.logSeparator()
            logger.log("Session ${java.util.Date()}")
        }

    }

}
