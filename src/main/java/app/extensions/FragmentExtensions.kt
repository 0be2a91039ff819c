/*
 * Fragment and Bundle helpers for building arguments, launching activities for a result, and
 * leaving a screen. The argument writers return the same Bundle so calls can be chained.
 * withArguments runs the builder on the existing arguments, or on a new Bundle when there are
 * none, and then assigns the result back.
 */
package app.extensions

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

internal fun <E : Fragment> E.withArguments(args: Bundle.() -> Unit): E =
    this.apply {
        arguments =
            ensureArguments().apply {
                args()
            }
    }

internal fun Fragment.registerResultLauncher(callback: (resultCode: Int, data: Intent?) -> Unit) =
    registerForActivityResult(
        StartActivityForResult(),
    ) { result ->
        callback(result.resultCode, result.data)
    }

/**
 * When a NavController is found, popBackStack runs and finish is skipped, even if nothing was
 * popped. The activity finishes only when no controller is found.
 */
internal fun Fragment.popBackOrFinish() =
    findNavController()?.popBackStack() ?: activity?.finish()

internal fun Fragment.findNavController() =
    try {
        NavHostFragment.findNavController(this)
    } catch (e: Exception) {
        null
    }

internal fun Fragment.ensureArguments(): Bundle = arguments ?: Bundle()

internal fun Bundle.putBookId(value: String): Bundle = putStringArg("com.bridano.lorvirio.extra.KEY_BOOK_ID", value)

fun Intent.putBookId(bookId: String): Intent = putExtra("com.bridano.lorvirio.BOOK_ID", bookId)

internal fun Bundle.getBookId(): String = getString("com.bridano.lorvirio.extra.KEY_BOOK_ID") ?: ""

internal fun Bundle.putStringArg(
    key: String,
    value: String,
): Bundle =
    apply {
        putString(key, value)
    }

internal fun Bundle.putIntArg(
    key: String,
    value: Int,
): Bundle =
    apply {
        putInt(key, value)
    }
