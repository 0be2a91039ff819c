package decider

import android.content.Context
import android.content.pm.ApplicationInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Tells a debug (developer) build from a store build. */
interface AppDecider {
    /** True when time-spread tasks should run at once, which is in a debug build. */
    fun decide(): Boolean
    fun isDebug(): Boolean
    val isDev: Boolean
}

/** Debug is the application's debuggable flag. */
class AppDeciderImpl : AppDecider, KoinComponent {
    private val debuggable by lazy { get<Context>().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }

    override fun decide() = debuggable
    override fun isDebug() = debuggable
    override val isDev get() = debuggable
}
