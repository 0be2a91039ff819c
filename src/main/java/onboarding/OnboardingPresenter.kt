package onboarding

import settings2.SettingsRepository

/** The onboarding screen, which the presenter closes. */
interface OnboardingView {
    fun close()
}

interface OnboardingPresenter {
    fun attachView(view: OnboardingView)
    fun start()
    fun stop()
    fun onDone()
    fun onSkip()
}

/** Records that the onboarding was shown, so Home opens it only once; done and skip close it. */
class OnboardingPresenterImpl(
    private val settingsRepository: SettingsRepository
) : OnboardingPresenter {

    private var view: OnboardingView? = null

    override fun attachView(view: OnboardingView) {
        this.view = view
    }

    override fun start() {
        settingsRepository.isOnboardingDisplayed = true
    }

    override fun stop() {
        view = null
    }

    override fun onDone() {
        view?.close()
    }

    override fun onSkip() {
        view?.close()
    }
}
