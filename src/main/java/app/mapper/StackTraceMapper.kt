/*
 * Formats a Throwable, including its causes, as Android stack-trace text.
 */
package app.mapper

import android.util.Log

class StackTraceMapper : Mapper<Throwable, String> {

    override fun map(arg: Throwable) = Log.getStackTraceString(arg)
}
