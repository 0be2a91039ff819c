package store

/** Started and stopped with the screen that listens to it (HeroCharacterFragment). */
interface Store {
    fun start()
    fun stop()
    fun addListener(listener: StoreListener)
}

/** Keeps its listeners while started; stopping lets go of them. */
class ListenerStore : Store {
    private val listeners = mutableListOf<StoreListener>()
    private var started = false

    override fun start() {
        started = true
    }

    override fun stop() {
        started = false
        listeners.clear()
    }

    override fun addListener(listener: StoreListener) {
        if (listener !in listeners) listeners.add(listener)
    }
}
