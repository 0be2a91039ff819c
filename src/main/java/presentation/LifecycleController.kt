package presentation

/**
 * Attached to its [ControlledView] and started in the view's onCreate, stopped in its onDestroy,
 * so it lasts exactly as long as that view.
 */
interface LifecycleController {
    fun attachView(view: ControlledView)
    fun start()
    fun stop()
}

/** Holds its view from attachView until stop, so nothing keeps a destroyed screen. */
class ViewLifecycleController : LifecycleController {
    var view: ControlledView? = null
        private set

    override fun attachView(view: ControlledView) {
        this.view = view
    }

    override fun start() {}

    override fun stop() {
        view = null
    }
}
