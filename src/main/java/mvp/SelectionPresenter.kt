package mvp

/** The presenter of the three chosen cards; the cards follow MagicianViewModel on their own. */
interface SelectionPresenter {
    fun attachView(view: SelectionView)
    fun start()
    fun stop()
}

class SelectionPresenterImpl : SelectionPresenter {
    private var view: SelectionView? = null

    override fun attachView(view: SelectionView) {
        this.view = view
    }

    override fun start() {}

    override fun stop() {
        view = null
    }
}
