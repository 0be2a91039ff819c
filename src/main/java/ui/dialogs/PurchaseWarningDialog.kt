/*
 * Warns before a limited action, with the text and positive button depending on how many uses
 * remain. At zero, the dialog says none are left, offers to buy, and opens the purchase screen
 * with the given origin. Otherwise it shows firstWarning followed by a smaller italic count line,
 * and the positive button calls the handler. Cancel has no action set.
 */
package ui.dialogs

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import app.dialog.DialogBuilder
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object PurchaseWarningDialog : KoinComponent {

    fun showPurchaseWarning(context: Context, @StringRes title: Int, @StringRes positiveButtonText: Int, @StringRes firstWarning: Int, remaining: Int, origin: String, handler: () -> Unit) {
        val resources = get<Resources>()

        // At zero, a fixed message replaces the caller's firstWarning.
        val firstWarningText = if (remaining == 0) {
            context.getString(R.string.dialog_purchase_warning_message_0)
        } else {
            context.getString(firstWarning)
        }.let {
            SpannableStringBuilder(it)
        }

        val textSize14Px = resources.getDimension(R.dimen.font_size_text14).toInt()

        // Both the plural form and the number filled in come from remaining. For example, 3
        // selects the quantity form for 3 and inserts 3. At zero this text is built but never
        // shown.
        val remainingWarningText = resources.getQuantityString(R.plurals.dialog_purchase_warning_message, remaining, remaining).let {
            SpannableStringBuilder(it).apply {
                setSpan(StyleSpan(Typeface.ITALIC), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(textSize14Px), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        val positiveButtonTextRes = if (remaining == 0) {
            R.string.dialog_button_buy
        } else {
            positiveButtonText
        }

        DialogBuilder(context, if (remaining == 0) 1 else 0).setTitleRes(title).setMessage(SpannableStringBuilder().apply {
            append(firstWarningText)
            // The count line is added, after a blank line, only when remaining is positive. A
            // negative value shows the first warning alone, yet the positive button still calls
            // the handler.
            if (remaining > 0) {
                append('\n')
                append('\n')
                append(remainingWarningText)
            }
        }).setButton2(R.string.dialog_button_cancel).setButton4(positiveButtonTextRes) {
            if (remaining == 0) {
                context.startActivity(PurchaseActivity.createIntent(origin))
            } else {
                handler()
            }
        }.show()
    }
}
