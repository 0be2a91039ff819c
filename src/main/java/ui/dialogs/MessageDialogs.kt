/*
 * Shows an informational dialog under a fixed title with one of three error messages. The public
 * methods only choose the message resource, and the handler runs when the OK button is tapped.
 */
package ui.dialogs

import android.content.Context
import androidx.annotation.StringRes
import app.dialog.DialogBuilder
import com.bridano.lorvirio.R

object MessageDialogs {

    private fun showMessageDialog(context: Context, @StringRes message: Int, handler: () -> Unit) {
        DialogBuilder(context).setTitleRes(R.string.dialog_message).setMessageRes(message)
            .setButton3(R.string.dialog_button_more_details).setButton1(R.string.dialog_button_ok) {
                handler()
            }.show()
    }

    fun showNetworkErrorDialog(context: Context, handler: () -> Unit) {
        showMessageDialog(context, R.string.error_everything_network, handler)
    }

    fun showConnectionErrorDialog(context: Context, handler: () -> Unit) {
        showMessageDialog(context, R.string.error_flowsvc_connectivity, handler)
    }

    fun showGenericErrorDialog(context: Context, handler: () -> Unit) {
        showMessageDialog(context, R.string.error_all_unknown, handler)
    }
}
