/*
 * On each start of HomeActivity, shows a non-cancelable magician theme promo dialog. It appears
 * only for a user who is not premium, has not sent a promo code, and passes the injected
 * predicate. Both buttons mark the promo prompt as shown through the prompt decider; the check-out
 * button first opens the promo screen.
 */
package app.activity

import app.lifecycle.ActivityCallbacks
import android.app.Activity
import app.dialog.DialogBuilder
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.promo.PromoActivity
import org.koin.core.component.KoinComponent
import predicate.Predicate
import prompt.PromptDecider
import prompt.PromptType
import settings2.SettingsRepository

class ThemePromoCallback(
    private val promptDecider: PromptDecider,
    private val settingsRepository: SettingsRepository,
    private val shouldPromptPromoPredicate: Predicate<Nothing?>
) : ActivityCallbacks(), KoinComponent {

    private fun shouldShowPromo(activity: Activity) =
        activity is HomeActivity
        && !settingsRepository.isPremium
        && !settingsRepository.isPromoCodeSent
        && shouldPromptPromoPredicate.apply(null)

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)

        if (shouldShowPromo(activity)) {
            activity.buildViewForMessage().show()
        }
    }

    private fun Activity.buildViewForMessage() =
        DialogBuilder(this, 1)
            .setTitleRes(R.string.promo_magician_theme_message_title)
            .setMessageRes(R.string.promo_magician_theme_message)
            .showLoading()
            .setCancelable(false)
            .setButton4(R.string.promo_magician_theme_message_check_out) {
                startActivity(PromoActivity.createIntent())
                promptDecider.markShown(PromptType.MAGICIAN_THEME_PROMO)
            }
            .setButton1(R.string.promo_magician_theme_dismiss) {
                promptDecider.markShown(PromptType.MAGICIAN_THEME_PROMO)
            }
}
