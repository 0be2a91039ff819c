package surpriseloading

/** Picks the surprise story's hero, location and object for MagicianSurpriseLoadingActivity. */
interface SurpriseLoadingPresenter {
    fun attachView(view: SurpriseLoadingView)
    fun start()
    fun stop()
}
