/*
 * Builds transient bottom bars whose content is inflated from R.layout.label and filled from a
 * Descriptor; each factory picks the title, icon, background and a duration from the Koin-resolved
 * DurationsInMillis. The bar is given LENGTH_INDEFINITE, so it hides only when show's posted
 * hideRunnable fires after durationMillis or when the content is tapped. dismiss removes the
 * pending runnable before delegating, so an early tap cancels the timer.
 */
package ui.snackbar

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import app.extensions.showIfNotEmpty
import com.bridano.lorvirio.R
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CustomSnackbar(
    parent: ViewGroup,
    content: View,
    contentViewCallback: com.google.android.material.snackbar.ContentViewCallback
) : BaseTransientBottomBar<CustomSnackbar>(
    parent,
    content,
    contentViewCallback
) {

    /**
     * Handler() binds to the looper of the thread that constructs the bar, so the delayed dismiss
     * runs there.
     */
    private val handler = Handler()

    /**
     * createSnackbar sets this from the descriptor; 300 ms remains only for a bar built through
     * the constructor directly.
     */
    private var durationMillis: Long = 300L
    private val hideRunnable = Runnable { dismiss() }

    override fun show() {
        super.show()
        handler.postDelayed(hideRunnable, durationMillis)
    }

    override fun dismiss() {
        handler.removeCallbacks(hideRunnable)
        super.dismiss()
    }

    companion object SnackbarFactory : KoinComponent {

        /**
         * Success style: fixed icon, default red_gradient background and the success duration.
         */
        fun makeInActivity(activity: Activity, title: Int): CustomSnackbar =
            createSnackbar(
                parent = findOrCreateContainer(activity),
                descriptor = Descriptor(
                    title = getStringResource(title),
                    icon = 2131231549,
                    durationInMillis = getDurations().success
                )
            )

        fun makeInViewGroup(parent: ViewGroup, title: Int): CustomSnackbar =
            createSnackbar(
                parent = parent,
                descriptor = Descriptor(
                    title = getStringResource(title),
                    icon = R.drawable.ic_auto_start,
                    durationInMillis = getDurations().success
                )
            )

        /**
         * Warning style with the warning_dark background and the warning duration; makeWithTitle
         * is the same but takes a ready string.
         */
        fun makeInActivityWithColor(activity: Activity, title: Int): CustomSnackbar =
            createSnackbar(
                parent = findOrCreateContainer(activity),
                descriptor = Descriptor(
                    title = getStringResource(title),
                    icon = R.drawable.ic_warning,
                    backgroundColor = R.color.warning_dark,
                    durationInMillis = getDurations().warning
                )
            )

        fun makeWithTitle(activity: Activity, title: String): CustomSnackbar =
            createSnackbar(
                parent = findOrCreateContainer(activity),
                descriptor = Descriptor(
                    title = title,
                    icon = R.drawable.ic_warning,
                    backgroundColor = R.color.warning_dark,
                    durationInMillis = getDurations().warning
                )
            )

        /**
         * Unset fields fall back to these defaults: no message, a red_gradient background and 3 s,
         * which toMillis turns into 3000 ms. No factory sets message, so it is always null.
         */
        private data class Descriptor(
            val title: String? = null,
            val message: String? = null,
            val icon: Int? = null,
            val backgroundColor: Int = R.drawable.red_gradient,
            val durationInMillis: Long = TimeUnit.SECONDS.toMillis(3L)
        )

        private fun createSnackbar(
            parent: ViewGroup,
            descriptor: Descriptor
        ): CustomSnackbar {

            // attachToRoot is false: parent only supplies layout params, and the bar takes charge
            // of adding the view.
            val container = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.label, parent, false)

            container.run {
                setBackgroundResource(descriptor.backgroundColor)

                val title = findViewById<TextView>(R.id.title)
                val message = findViewById<TextView>(R.id.message)
                val icon = findViewById<ImageView>(R.id.icon)

                title.bindText(descriptor.title)
                message.bindText(descriptor.message)
                icon.bindIcon(descriptor.icon)

                // With the message hidden, the title gets up to four lines instead.
                if (!message.isVisible) {
                    title.maxLines = 4
                }

                descriptor.icon?.also {
                    icon.visibility = View.VISIBLE
                    icon.setImageResource(it)
                }
            }

            return CustomSnackbar(parent, container, SnackbarAnimator(container)).apply {
                // Indefinite, so the base class never hides the bar on its own; the handler timer
                // in show does.
                duration = BaseTransientBottomBar.LENGTH_INDEFINITE
                durationMillis = descriptor.durationInMillis

                // Clears the bar view's padding so the inflated background reaches its edges.
                view.setPadding(0, 0, 0, 0)

                container.setOnClickListener { dismiss() }
            }
        }

        private fun TextView.bindText(arg: String?) {
            text = arg
            showIfNotEmpty()
        }

        private fun ImageView.bindIcon(@DrawableRes resource: Int?) {
            // A null icon leaves the ImageView's inflated visibility unchanged.
            resource?.let {
                isVisible = true
                setImageResource(it)
            }
        }

        /**
         * Reuses the activity's container found by id. On the first call it adds a full-size
         * FrameLayout with that id over the content, so later calls find it.
         */
        private fun findOrCreateContainer(parent: Activity): ViewGroup =
            parent.findViewById<ViewGroup?>(containerId) ?: FrameLayout(parent).apply {
                id = containerId
                parent.addContentView(
                    this,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }

        /**
         * Resolved from Koin on each call, so a definition must be registered.
         */
        private fun getDurations(): DurationsInMillis = get()

        /**
         * Loads the string through the Koin-provided Context, not the activity.
         */
        private fun getStringResource(@StringRes id: Int): String = get<Context>().getString(id)

        private const val containerId: Int = R.id.snackbar_container
    }

    data class DurationsInMillis(
        val success: Long,
        val warning: Long,
        val error: Long,
        val debug: Long
    )
}
