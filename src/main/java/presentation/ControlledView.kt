package presentation

/** A screen that owns a [LifecycleController] for as long as it lives (MagicianActivity). */
interface ControlledView {
    fun getLifecycleController(): LifecycleController
    fun showErrorDialog()
}
