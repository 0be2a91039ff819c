package notifier

import android.content.Context
import android.content.Intent
import kotlin.reflect.KClass

/** Announces that the stored objects of one model type changed. */
interface ChangeNotifier {
    fun notifyChanged(type: KClass<*>)
}

/** Sends the in-app broadcast com.bridano.lorvirio.ACTION_<TYPE>_CHANGED, e.g. ACTION_BOOK_CHANGED. */
class BroadcastChangeNotifier(private val context: Context) : ChangeNotifier {
    override fun notifyChanged(type: KClass<*>) {
        val name = type.java.simpleName.uppercase()
        context.sendBroadcast(Intent("com.bridano.lorvirio.ACTION_${name}_CHANGED").setPackage(context.packageName))
    }
}
