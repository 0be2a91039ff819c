/*
 * Shows locked-feature dialogs that offer to close or to buy. Both methods log the chosen button
 * under the same analytics event, with value "close" or "purchase". Purchase opens the purchase
 * screen with origin "magician" and then calls the handler; closing never calls it.
 * showMagicianDialog picks its message by MagicianType and shows an image, while
 * showSimpleMagicianDialog uses one fixed message and no image.
 */
package ui.dialogs

import android.content.Context
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.analytics.Analytics
import app.dialog.DialogBuilder
import app.extensions.putStringArg
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.MagicianType
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity

object MagicianDialogs {

    fun showMagicianDialog(context: Context, @StringRes title: Int, @DrawableRes image: Int, magicianType: MagicianType, handler: () -> Unit = {}) {
        // Any MagicianType value not listed here gets the generic magician message.
        DialogBuilder(context, 1).setTitleRes(title).setMessageRes(when (magicianType) {
            MagicianType.HERO -> R.string.dialog_magician_hero_message
            MagicianType.LOCATION -> R.string.dialog_magician_location_message
            MagicianType.OBJECT -> R.string.dialog_magician_object_message
            MagicianType.CUSTOM_HERO -> R.string.dialog_magician_custom_hero_message
            else -> R.string.dialog_magician_message
        }).setImage(image).setButton1(R.string.dialog_button_close) {
            Analytics.DEFAULT.logEvent("magician_locked_theme_popup_buttons", Bundle().putStringArg("value", "close"))
        }.setButton4(R.string.button_purchase) {
            Analytics.DEFAULT.logEvent("magician_locked_theme_popup_buttons", Bundle().putStringArg("value", "purchase"))
            // The handler runs only after the purchase activity has been started, so it cannot
            // prevent the launch.
            context.startActivity(PurchaseActivity.createIntent("magician"))
            handler()
        }.show()
    }

    /**
     * Same buttons, logging and handler order as showMagicianDialog, with no type-specific message
     * and no image.
     */
    fun showSimpleMagicianDialog(context: Context, @StringRes title: Int, handler: () -> Unit = {}) {
        DialogBuilder(context, 1).setTitleRes(title).setMessageRes(R.string.dialog_magician_simple_message)
            .setButton1(R.string.dialog_button_close) {
                Analytics.DEFAULT.logEvent("magician_locked_theme_popup_buttons", Bundle().putStringArg("value", "close"))
            }.setButton4(R.string.button_purchase) {
                Analytics.DEFAULT.logEvent("magician_locked_theme_popup_buttons", Bundle().putStringArg("value", "purchase"))
                context.startActivity(PurchaseActivity.createIntent("magician"))
                handler()
            }.show()
    }
}
