/*
 * Shows a four-page onboarding carousel built on the OnboardAdvanced library, with an injected
 * OnboardingPresenter. In onCreate the activity disables skipping, lays a full-window spinner over
 * the window and starts the presenter. The pages are added only when addSlides runs, which also
 * hides that spinner, so progressView must be assigned before then. Done and skip presses are
 * logged to analytics and forwarded to the presenter. Through the OnboardingView contract, a close
 * request simply finishes the activity.
 */
package com.bridano.lorvirio.scenes.onboarding

import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.aemerse.onboard.OnboardAdvanced
import com.aemerse.onboard.OnboardFragment
import com.aemerse.onboard.OnboardPageTransformerType
import com.bridano.lorvirio.R
import onboarding.OnboardingPresenter
import onboarding.OnboardingView
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class OnboardingActivity : OnboardAdvanced(), OnboardingView {

    val presenter: OnboardingPresenter by inject()

    /**
     * The lateinit field is assigned in onCreate after super.onCreate. If addSlides read it before
     * that assignment, it would throw UninitializedPropertyAccessException.
     */
    private lateinit var progressView: RelativeLayout

    private fun addOnboardingSlide(
        @RawRes lottieRes: Int,
        title: String,
        description: String,
        analyticsEvent: String
    ) {
        // The event is logged when the slide is added, not when the user reaches it. So all four
        // display events fire together inside addSlides.
        Analytics.logEvent(analyticsEvent)
        val descriptionColor = getColor(R.color.accent)
        // Every slide shares the same colours, fonts and trailing arguments; only the title,
        // description and animation differ per call.
        addSlide(
            OnboardFragment.newInstance(
                title,
                description,
                lottieRes,
                getColor(R.color.background_contrast),
                0,
                descriptionColor,
                R.font.onboard_title_font,
                R.font.onboard_description_font,
                0,
                true
            )
        )
    }

    /**
     * Builds a RelativeLayout holding a large, indeterminate, wrap-content spinner centred in it.
     * This layout is used as a loading overlay until the slides exist.
     */
    private fun createProgressView(): RelativeLayout {
        val progressBar: ProgressBar =
            ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        progressBar.isIndeterminate = true
        progressBar.visibility = View.VISIBLE
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        val layout = RelativeLayout(this)
        layout.addView(progressBar, params)
        return layout
    }

    override fun addSlides() {
        // The overlay added in onCreate stays visible until this point.
        progressView.visibility = View.GONE

        addOnboardingSlide(
            R.raw.member_string,
            getString(R.string.onboard_magician_title),
            getString(R.string.onboard_magician_description),
            "onboarding_step_magician_displayed"
        )

        addOnboardingSlide(
            R.raw.alarmclock,
            getString(R.string.onboard_screen_off_title),
            getString(R.string.onboard_screen_off_description),
            "onboarding_step_screen_off_displayed"
        )

        addOnboardingSlide(
            R.raw.folder,
            getString(R.string.onboard_offline_title),
            getString(R.string.onboard_offline_description),
            "onboarding_step_offline_displayed"
        )

        addOnboardingSlide(
            R.raw.tap_please,
            getString(R.string.onboard_play_title),
            getString(R.string.onboard_play_description),
            "onboarding_step_play_displayed"
        )

        setTransformer(OnboardPageTransformerType.Flow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSkipButtonEnabled(false)
        showStatusBar(true)
        setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.app_gradient))
        progressView = createProgressView()
        // The overlay covers the whole window because it is attached to the decor view's root. If
        // that root is not a ViewGroup, the as? cast gives null and the spinner is never added,
        // although addSlides still sets it to GONE.
        val vg = window.decorView.rootView as? ViewGroup
        vg?.addView(progressView)

        // The presenter starts only after progressView is assigned, so any presenter-driven path
        // that reaches addSlides finds the overlay ready.
        presenter.attachView(this)
        presenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.stop()
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        // The library's own done handling runs first; then the click is logged and the presenter
        // is told.
        super.onDonePressed(currentFragment)
        Analytics.logEvent("onboarding_done_click")
        presenter.onDone()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        // Skipping is disabled in onCreate, but the handler still logs the event and notifies the
        // presenter if a skip press arrives.
        super.onSkipPressed(currentFragment)
        Analytics.logEvent("onboarding_skip_click")
        presenter.onSkip()
    }

    /**
     * Closing the activity is the only action taken when the presenter asks to close.
     */
    override fun close() {
        finish()
    }

    /**
     * The intent is built from the Context held by Koin, which must be registered before this is
     * called.
     */
    companion object IntentFactory : KoinComponent {
        fun createIntent(): Intent {
            return Intent(get<Context>(), OnboardingActivity::class.java)
        }
    }
}
