package logging2

@Suppress("FunctionName")
fun interface Logger {

    fun log(arg: String)

    companion object{

        fun Logger.logSeparator(){

            // 64 single dashes joined without separators give one 64-character line.
            val separator = Array(64){"-"}.joinToString("")

            this.log(separator)

        }

    }

}
