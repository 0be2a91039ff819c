/*
 * Gathers Activity and Fragment extension helpers for review prompts, keyboard handling, window
 * sizing, fragment setup, lifecycle hooks, settings screens, activity results and menus. Several
 * helpers pull their dependencies from the Koin container at call time instead of taking
 * parameters, so Koin must be started before they run. The Fragment helpers delegate to the
 * Activity versions and do nothing while the fragment has no activity.
 */
package com.bridano.lorvirio.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Insets
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Size
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.koin.android.ext.android.getKoin
import prompt.PromptDecider
import prompt.PromptType
import com.google.android.play.core.review.ReviewManagerFactory
import logging.Logger

/**
 * The review flow is launched only after the request succeeds. The prompt is marked shown both
 * when the launched flow completes and when the request itself fails, but a throw from
 * launchReviewFlow is only logged and leaves it unmarked.
 */
fun Activity.askAppReview() {
    val promptDecider: PromptDecider = getKoin().get()
    val errorLogger: Logger = getKoin().get()
    val manager = ReviewManagerFactory.create(getKoin().get<Context>())
    manager.requestReviewFlow().addOnCompleteListener { request ->
        if (request.isSuccessful) {
            try {
                manager.launchReviewFlow(this, request.result)
                    .addOnCompleteListener { promptDecider.markShown(PromptType.APP_REVIEW) }
                    .addOnFailureListener { errorLogger.logThrowable(it) }
            } catch (e: Throwable) {
                errorLogger.logThrowable(e)
            }
        } else {
            promptDecider.markShown(PromptType.APP_REVIEW)
        }
    }
}

fun Activity.hideKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).run {
        // Does nothing unless the input method is accepting text. With no focused view, a new
        // detached View is used, and its windowToken is null because it is not attached to a
        // window.
        if (isAcceptingText) {
            (currentFocus ?: View(this@hideKeyboard)).run {
                clearFocus()
                hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }
}

fun Fragment.hideKeyboardFromFragment() {
    activity?.hideKeyboard()
}

// Window size minus the navigation bar and display cutout insets
fun Activity.getWindowSize(): Size {
    // On R and above, each side's inset is the larger of the navigation bar inset and the cutout
    // safe inset. For example, 1080x2400 bounds with a 126 bottom nav bar and an 80 top cutout
    // give 1080x2194. A null window or windowManager yields 0x0.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = window?.windowManager?.currentWindowMetrics
        windowMetrics?.let {
            var insets =
                it.windowInsets.getInsets(WindowInsets.Type.navigationBars())
            it.windowInsets.displayCutout?.let { cutout ->
                Insets.max(
                    insets, Insets.of(
                        cutout.safeInsetLeft,
                        cutout.safeInsetTop,
                        cutout.safeInsetRight,
                        cutout.safeInsetBottom
                    )
                )?.let { safeInsets ->
                    insets = safeInsets
                }
            }
            val horizontalInsets = insets.left + insets.right
            val verticalInsets = insets.top + insets.bottom

            Size(
                it.bounds.width() - horizontalInsets,
                it.bounds.height() - verticalInsets
            )
        } ?: Size(0, 0)
    } else {
        // Below R, the default display size is returned with no insets subtracted, and a missing
        // windowManager leaves the Point at 0,0.
        val point = Point()
        windowManager?.defaultDisplay?.getSize(point)
        Size(point.x, point.y)
    }
}

/**
 * Reuses any fragment already in the container, so repeat calls or recreation add no duplicate.
 * commit() is asynchronous, so a newly added fragment may not be found by id until the transaction
 * runs.
 */
fun AppCompatActivity.findOrAddFragment(@IdRes fragmentId: Int, factory: () -> Fragment): Fragment {
    var fragment = supportFragmentManager.findFragmentById(fragmentId)
    if (fragment == null) {
        fragment = factory()
        supportFragmentManager.beginTransaction().apply {
            add(fragmentId, fragment)
            commit()
        }
    }
    return fragment
}

/**
 * Runs callback during the host activity's onCreate, and callbackFirst only decides whether it
 * goes before or after the default onCreate. An activity already past CREATED gets onCreate
 * dispatched at once, and with no activity nothing is registered.
 */
fun Fragment.addLifecycleCallback(callbackFirst: Boolean = false, callback: () -> Unit) {
    activity?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            if (!callbackFirst) {
                super.onCreate(owner)
            }
            callback()
            if (callbackFirst) {
                super.onCreate(owner)
            }
        }
    })
}

/**
 * startActivity throws ActivityNotFoundException when no activity handles this raw settings
 * action.
 */
fun AppCompatActivity.openTtsSettings() {
    startActivity(
        Intent().apply {
            action = "com.android.settings.TTS_SETTINGS"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    )
}

fun Activity.openAppSettings() {
    startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The "package" scheme with this app's package name opens the details screen for this
            // app.
            data = Uri.fromParts("package", packageName, null)
        }
    )
}

/**
 * registerForActivityResult must run before the activity reaches STARTED, so call this during
 * initialisation such as onCreate or a property initialiser.
 */
fun AppCompatActivity.registerResultLauncher(callback: (resultCode: Int, result: Intent?) -> Unit): ActivityResultLauncher<Intent> {
    return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        callback(it.resultCode, it.data)
    }
}


fun Activity.finishWithResult(data: Intent? = null, result: Int = Activity.RESULT_OK) {
    // The result is set before finish so the calling activity receives it; the defaults give
    // RESULT_OK with no data.
    setResult(result, data)
    finish()
}

fun AppCompatActivity.addMenu(
    @MenuRes menuRes: Int,
    onMenuItemSelected: (menuItem: MenuItem) -> Boolean
) {
    // Added without a lifecycle owner, so the provider stays until removed. The lambda's Boolean
    // is returned as is, and true means the item was handled.
    addMenuProvider(object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(menuRes, menu)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return onMenuItemSelected.invoke(menuItem)
        }
    })
}

fun Activity.focusAndShowKeyboard(v: View) {
    // The keyboard is requested only when the view actually took focus.
    if (v.requestFocus()) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, 0)
    }
}

fun Fragment.focusAndShowKeyboardFromFragment(v: View) {
    activity?.focusAndShowKeyboard(v)
}

fun Activity.setNavigationBarColor(@ColorRes color: Int) {
    // Resolves the colour resource through the Context from Koin, not this activity, then sets it
    // on this activity's window.
    val context: Context = getKoin().get()
    window.navigationBarColor = ContextCompat.getColor(context, color)
}
