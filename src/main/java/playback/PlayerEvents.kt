package playback

import java.util.concurrent.CopyOnWriteArrayList

/** Hands the player's errors on to the screens that listen while they show. */
class PlayerEvents {

    abstract class Listener {
        open fun onPlayerError(error: Throwable) {}
    }

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun onPlayerError(error: Throwable) = listeners.forEach { it.onPlayerError(error) }
}
