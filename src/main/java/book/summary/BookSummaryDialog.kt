/*
 * Bottom sheet that shows a book's title, summary, author, tags, duration and downloaded state,
 * and passes read, listen and back actions to its host through Listener. The book type comes from
 * the arguments set by newInstance and picks the listen button's label and the analytics origin.
 * Once every view is bound, the injected presenter is given this sheet, handed the book id and
 * started, and it then calls back showSummary, setDuration and showDownloaded. Destroying the view
 * stops the presenter, and detaching reports the dismissal to the listener.
 */
package book.summary

import app.analytics.Analytics
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.children
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.book.models.BookSummaryData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.extensions.ensureArguments
import app.extensions.getBookId
import app.extensions.updateVisibility
import app.extensions.putStringArg
import app.extensions.showIfNotEmpty
import app.extensions.showTapTarget
import org.koin.android.ext.android.inject
import ui.snackbar.CustomSnackbar
import ui.spans.RoundedTagSpan

class BookSummaryDialog : BottomSheetDialogFragment(), BookSummaryView {

    companion object {
        private const val ARG_BOOK_TYPE = "ARG_BOOK_TYPE"

        /**
         * Stores the type under ARG_BOOK_TYPE, and onCreate reads it back, falling back to STORY
         * when it is absent.
         */
        fun newInstance(bookType: BookType): BookSummaryDialog {
            val dialog = BookSummaryDialog()
            dialog.arguments = Bundle().apply {
                putSerializable(ARG_BOOK_TYPE, bookType)
            }
            return dialog
        }
    }

    /**
     * Every call goes through getListener with a safe call, so nothing is delivered while no
     * listener is set.
     */
    interface Listener {
        /**
         * Called when the dialog is dismissed
         */
        fun onDismissed()

        /**
         * Called when the user presses on the back button
         */
        fun onBackPressed()

        /**
         * Called when the user want to read the book
         */
        fun onRead()

        /**
         * Called when the user want to listen the book
         */
        fun onListen()
    }

    /**
     * Replaced in onCreate; only the listen label and the analytics origin depend on it.
     */
    private var bookType: BookType = BookType.STORY

    /**
     * Koin resolves this lazily on first access through getPresenter.
     */
    private val presenterHolder: BookSummaryContract by inject()
    private var listener: Listener? = null

    /**
     * False until the first view is destroyed; after that, a recreated view of this same instance
     * skips the fade-in in showDownloaded and runs the icon animation at speed 100.
     */
    private var hasPlayedAnimation: Boolean = false

    /**
     * These are bound in onViewCreated, and a presenter callback that reached them earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var titleView: TextView
    private lateinit var summaryView: TextView
    private lateinit var tagsView: TextView
    private lateinit var authorView: TextView
    private lateinit var authorButton: AppCompatButton

    private lateinit var durationGroup: ViewGroup
    private lateinit var durationView: TextView
    private lateinit var extraGroup: ViewGroup
    private lateinit var extraView: TextView
    private lateinit var downloadedGroup: ViewGroup
    private lateinit var downloadedIcon: LottieAnimationView
    private lateinit var snackbarWrapper: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and later the typed getSerializable is used; older versions cast the untyped
        // result, which is null when the key is missing.
        val type = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(ARG_BOOK_TYPE, BookType::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(ARG_BOOK_TYPE) as BookType?
            }
        }
        // Missing arguments and a missing key both end up as STORY.
        bookType = type ?: BookType.STORY
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_book_summary, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the job the presenter created in start, so the load begun in onViewCreated stops
        // with its view.
        getPresenter().stop()
        // Set once the first display ends, so its showDownloaded still fades the group in.
        hasPlayedAnimation = true
    }

    override fun onDetach() {
        super.onDetach()
        // Reporting on detach rather than on a button press means any removal of the fragment
        // reaches onDismissed.
        getListener()?.onDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<AppCompatButton>(R.id.btnListen).apply {
            // The when must cover every BookType because its value is passed to getString, so a
            // new type fails to compile until it gets a label.
            setText(
                getString(
                    when (bookType) {
                        BookType.STORY -> R.string.playback_listenToBook
                        BookType.NURSERY_RHYME -> R.string.playback_listenToSong
                    }
                )
            )
            setOnClickListener { onListenClick(it) }
        }
        view.findViewById<AppCompatButton>(R.id.btnRead)
            .setOnClickListener { onReadClick(it) }

        view.findViewById<LottieAnimationView>(R.id.ivStar)
            .setOnClickListener { onStarClick(it) }
        view.findViewById<AppCompatButton>(R.id.btnBack)
            .setOnClickListener { onBackClick(it) }
        authorView = view.findViewById(R.id.tvAuthor)
        authorButton = view.findViewById<AppCompatButton>(R.id.btnAuthor)
            .apply { setOnClickListener { onAuthorLabelClick(it) } }

        titleView = view.findViewById(R.id.tvTitle)
        summaryView = view.findViewById(R.id.tvSummary)
        tagsView = view.findViewById(R.id.tvTags)

        durationGroup = view.findViewById(R.id.groupDuration)
        durationView = view.findViewById(R.id.tvDuration)

        extraGroup = view.findViewById(R.id.groupExtra)
        extraView = view.findViewById(R.id.tvExtra)

        // Tapping the downloaded group explains it in a snackbar.
        downloadedGroup = view.findViewById<ViewGroup>(R.id.groupDownloaded).apply {
            setOnClickListener { onDownloadedClick(it) }
        }
        downloadedIcon = view.findViewById<LottieAnimationView>(R.id.ivDownloaded).apply {
            // On a second display, the animation is skipped to its end
            if (hasPlayedAnimation) {
                setSpeed(100F)
            }

            // Runs on every view creation, at normal speed the first time.
            playAnimation()
        }

        snackbarWrapper = view.findViewById(R.id.snackBarWrapper)

        // The view and id are given before start because start's coroutine reads both lateinit
        // fields, and all views are already bound at this point.
        getPresenter().accept(this)
        getPresenter().apply {
            // The id is read from this fragment's arguments through the extensions, separately
            // from ARG_BOOK_TYPE.
            setBookId(this@BookSummaryDialog.ensureArguments().getBookId())
            start()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The key listener sees key events before the dialog's own handling, which lets onBackKey
        // send back presses to the host.
        dialog.setOnKeyListener { d, keyCode, event -> onBackKey(d, keyCode, event) }
        return dialog
    }

    override fun showDownloaded(withTuto: Boolean) {
        // Made visible first so that the faded children can appear.
        downloadedGroup.visibility = View.VISIBLE
        if (!hasPlayedAnimation) {
            for (view in downloadedGroup.children) {
                // Each child starts transparent and fades to opaque over 400 ms, and clearing the
                // listener drops any listener left on the view's shared animator.
                view.alpha = 0f
                view.animate()
                    .alpha(1F)
                    .setDuration(400L)
                    .setListener(null)
            }
        }

        // Completing the tap target tells the presenter, which records the tutorial as seen, so
        // later displays receive false.
        if (withTuto) {
            downloadedIcon.showTapTarget(
                dialog = dialog,
                title = R.string.ui_tuto_downloaded,
                onClick = {
                    onTutorialComplete()
                },
            )
        }
    }

    private fun onTutorialComplete() {
        getPresenter().onTutorialFinished()
    }

    private fun onBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up of back is consumed and forwarded, so the listener gets one call per
        // press and the dialog does not handle that event itself; key-down returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            getListener()?.onBackPressed()
            return true
        }
        return false
    }

    fun getPresenter(): BookSummaryContract = presenterHolder
    private fun getListener(): Listener? = listener

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    private fun onListenClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Dismisses first, then logs the click with the book type as origin, then calls onListen.
        dismiss()
        Analytics.DEFAULT.logEvent(
            "summary_listen_click", Bundle().putStringArg("origin", bookType.analyticsName)
        )
        getListener()?.onListen()
    }

    private fun onReadClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Same order as onListenClick, with the read event and onRead.
        dismiss()
        Analytics.DEFAULT.logEvent(
            "summary_read_click", Bundle().putStringArg("origin", bookType.analyticsName)
        )
        getListener()?.onRead()
    }

    private fun onStarClick(view: View) {
        Analytics.DEFAULT.logEvent("summary_star_click")

        view.updateVisibility(false, true)
    }

    private fun onBackClick(view: View) {
        Analytics.DEFAULT.logEvent("summary_back_click")
        view.updateVisibility(false, true)

        // Unlike read and listen, back does not dismiss here, and the host decides through
        // onBackPressed.
        getListener()?.onBackPressed()
    }

    private fun onAuthorLabelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Logs the author text as currently displayed, which showSummary set to the author's name.
        Analytics.DEFAULT.logEvent(
            "summary_author_click", Bundle().putStringArg("value", authorView.text.toString())
        )

        authorView.updateVisibility(false, true)

        // The presenter opens the author's website only when a summary has loaded and it has one.
        getPresenter().onAuthorClick()
    }

    private fun onDownloadedClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The snackbar is made inside snackbarWrapper, so it appears within the sheet.
        CustomSnackbar.makeInViewGroup(snackbarWrapper, R.string.snackbar_downloadedExplanation).show()
    }

    override fun showSummary(summaryData: BookSummaryData) {
        summaryData.let {
            titleView.text = it.title
            summaryView.text = it.summary

            // Underline and bold the whole author name
            authorView.text = SpannableString(it.author.name).apply {
                setSpan(
                    UnderlineSpan(),
                    0, this.length, 0
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0, this.length, 0
                )
            }

            RoundedTagSpan.setTags(tagsView, it.tags)
            tagsView.showIfNotEmpty()
        }
    }

    override fun openUrl(url: String) {
        // Opens the parsed URL with ACTION_VIEW, and any exception, such as no app able to handle
        // it, is swallowed so the sheet stays open.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            // Nothing to do
        }
    }

    override fun setDuration(duration: String?) {
        // Null hides the whole group, while an empty string still shows the group with empty text.
        if (duration == null) {
            durationGroup.visibility = View.GONE
        } else {
            durationGroup.visibility = View.VISIBLE
            durationView.text = duration
        }
    }
}
