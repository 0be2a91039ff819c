/*
 * Shows one book: its cover, text pages, an audio player, the signs at the end of the text and a
 * summary bottom sheet, while an injected presenter makes the decisions. The presenter calls back
 * through the BookView overrides, and user input goes back to presenter methods. onCreate binds
 * every view, registers the player error listener and sets presenter.view before presenter.start
 * runs. Player actions are ignored until setPlayerData assigns the player. The canClose flag is
 * shared between the listening and reading modes and the summary sheet's back handling.
 */
package com.bridano.lorvirio.scenes.book

import app.analytics.Analytics
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.WindowCompat
import androidx.core.view.children
import app.ui.base.BaseActivity
import app.book.BookPresenterApi
import app.book.BookView
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.book.player.PlayerView
import com.bridano.lorvirio.scenes.magician.loading.continuation.MagicianContinuationLoadingActivity
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import com.bridano.lorvirio.utils.openAppSettings
import com.bridano.lorvirio.utils.registerResultLauncher
import com.bridano.lorvirio.utils.getWindowSize
import com.google.android.material.imageview.ShapeableImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.dialog.DialogBuilder
import app.extensions.applyInsetPadding
import app.extensions.deleteIfExists
import app.extensions.fadeIn
import app.extensions.fadeInOrOut
import app.extensions.getBookId
import app.extensions.getBookType
import app.extensions.getWithGiftAnimation
import app.extensions.hideWithAnimation
import app.extensions.putBookId
import app.extensions.putBookIdValue
import app.extensions.putBookType
import app.extensions.putStringArg
import app.extensions.putWithGiftAnimation
import app.extensions.updateVisibility
import app.extensions.withArguments
import logging.Logger
import app.book.model.BookPlayerData
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import playback.PlayerEvents
import ui.snackbar.CustomSnackbar
import book.summary.BookSummaryDialog
import ui.dialogs.PurchaseWarningDialog
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random

/**
 * Most BookView overrides pass the presenter's request on to a view, a dialog or the player and
 * add little logic of their own.
 */
class BookActivity : BaseActivity(), BookView {

    /**
     * The content is drawn edge to edge, so setupLayout applies inset padding to the root view to
     * keep it clear of the system bars.
     */
    override fun isEdgeToEdge(): Boolean = true

    /**
     * The companion gets the application Context from Koin, so an intent can be built without an
     * activity at hand; onReplayClick uses it to reopen a book.
     */
    companion object FACTORY : KoinComponent {
        /**
         * A call with only a book id opens a story with no gift animation. onCreate reads back the
         * book id and gift flag, and setupUI reads the book type.
         */
        fun createIntent(
            bookId: String,
            bookType: BookType = BookType.STORY,
            withGiftAnimation: Boolean = false,
        ): Intent = Intent(get<Context>(), BookActivity::class.java)
            .putBookId(bookId)
            .putBookType(bookType)
            .putWithGiftAnimation(withGiftAnimation)
    }

    /**
     * It is first used in setupListeners, which gives it this activity as its view before start is
     * called.
     */
    val presenter by inject<BookPresenterApi>()
    private val errorReporter: Logger = get()
    private val playerEvents: PlayerEvents = get()
    /**
     * It is created with the activity, added to the shared PlayerEvents in onCreate and removed in
     * onDestroy, so PlayerEvents keeps no reference to a destroyed activity.
     */
    private val playerErrorHandler = createPlayerErrorHandler()
    /**
     * It is registered as a property initializer because the Activity Result API needs
     * registration before the activity is started. Only the result code is passed on; the returned
     * data is ignored.
     */
    private val quizLauncher = registerResultLauncher { resultCode, _ ->
        onQuizResult(resultCode)
    }

    /**
     * Like the other lateinit views, this is bound in setupUI, and reading it before onCreate
     * would throw.
     */
    private lateinit var pagesContainer: LinearLayout
    private lateinit var scrollView: ScrollView
    private lateinit var scrollViewContent: ConstraintLayout
    private lateinit var signs: ViewGroup
    private lateinit var signsQuizButton: ViewGroup
    private lateinit var signsContinueButton: ViewGroup
    private lateinit var signsHomeButton: ViewGroup
    private lateinit var signsQuizCrown: ImageView
    private lateinit var signsContinuationCrown: ImageView
    private lateinit var signsCloud1: View
    private lateinit var signsCloud2: View
    private lateinit var signsCloud3: View
    private lateinit var starsContainer: LinearLayout
    /**
     * It is assigned only in setPlayerData, so other code reaches it through doOnPlayer or an
     * isInitialized check.
     */
    private lateinit var player: PlayerView
    private lateinit var cover: ImageView
    private lateinit var coverAnimation: LottieAnimationView
    private lateinit var coverBackgroundStars: ImageView
    private lateinit var coverBackground: ImageView
    private lateinit var authorContainer: ViewGroup
    private lateinit var authorAvatar: ShapeableImageView
    private lateinit var authorName: TextView
    private lateinit var authorUrl: TextView
    private lateinit var confetti: LottieAnimationView
    /**
     * One dialog instance is created in setupUI and reused every time showSummary runs.
     */
    private lateinit var summaryFragment: BookSummaryDialog
    /**
     * setupNotificationLauncher assigns only one of these two launchers, chosen by API level, and
     * the other stays uninitialized.
     */
    private lateinit var notificationLauncher: ActivityResultLauncher<String>
    private lateinit var notificationLauncherLegacy: ActivityResultLauncher<String>

    /**
     * It is set when the options menu is inflated and stays null until then, which is why
     * showBookInfo uses a safe call.
     */
    private var shareMenuItem: MenuItem? = null
    /**
     * Once this is true, onSignsScroll neither logs the signs event again nor starts the cloud
     * animations.
     */
    private var signsShown = false
    /**
     * It is false while the user listens or reads without audio, and true again when the summary
     * is shown. The summary sheet's back press closes the book only when it is true.
     */
    private var canClose = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_book)
        setupLayout()
        // The gift flag is read early but reaches the presenter only when a book id is present.
        val withGiftAnimation = intent.getWithGiftAnimation()
        setupUI()
        playerEvents.addListener(playerErrorHandler)
        setupNotificationLauncher()
        setupListeners()
        val bookId = intent.getBookId()
        // With no book id the activity finishes without starting the presenter, though onDestroy
        // still calls presenter.stop.
        if (bookId == null) {
            finish()
        } else {
            presenter.bookId = bookId
            presenter.withGiftAnimation = withGiftAnimation
            presenter.start()
        }
    }

    private fun setupLayout() {
        rootView = findViewById(R.id.bookRoot)
        rootView.applyInsetPadding(true, true)
        setupStatusBarIcons()
    }

    /**
     * Setting isAppearanceLightStatusBars to true asks for dark status bar icons.
     */
    private fun setupStatusBarIcons() {
        val darkText = true
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
            darkText
    }

    private fun setupUI() {
        // The sheet's book type comes from the intent here, and showSummary adds the book id each
        // time it shows the sheet.
        summaryFragment = BookSummaryDialog.newInstance(intent.getBookType())
        summaryFragment.setListener(SummaryListener())
        // The title stays empty until the presenter supplies one through setBookTitle.
        title = null
        pagesContainer = findViewById(R.id.bookPages)
        // This is only a starting position; onCoverTouch moves the confetti to each touch point.
        confetti = findViewById<LottieAnimationView>(R.id.bookCoverConfetti).apply {
            x = 100F
            y = 100F
        }
        setSupportActionBar(findViewById<Toolbar>(R.id.bookToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        cover = findViewById(R.id.bookCover)
        coverBackground = findViewById(R.id.bookCoverBackground)
        coverBackgroundStars = findViewById(R.id.bookCoverBackgroundStars)
        setupCoverTouch(cover)
        coverAnimation = findViewById(R.id.bookCoverAnimation)
        authorContainer = findViewById(R.id.bookAuthorContainer)
        authorAvatar = authorContainer.findViewById(R.id.bookAuthorAvatar)
        authorName = authorContainer.findViewById(R.id.bookAuthorName)
        authorUrl = authorContainer.findViewById<TextView>(R.id.bookAuthorUrl).apply {
            // The underline span covers the whole label, from 0 to its length.
            val url = SpannableString(getString(R.string.book_author_url))
            url.setSpan(UnderlineSpan(), 0, url.length, 0)
            text = url
        }
        signs = findViewById(R.id.bookSigns)
        signsContinueButton = findViewById<ViewGroup>(R.id.bookContinueButton).apply {
            setOnClickListener(::onSignsContinueClick)
        }
        signsQuizButton = findViewById<ViewGroup>(R.id.bookQuizButton).apply {
            setOnClickListener(::onSignsQuizClick)
        }
        signsHomeButton = findViewById<ViewGroup>(R.id.bookHomeButton).apply {
            setOnClickListener(::onSignsHomeClick)
        }
        signsQuizCrown = findViewById(R.id.bookQuizCrown)
        signsContinuationCrown = findViewById(R.id.bookContinuationCrown)
        signsCloud1 = findViewById(R.id.bookCloud1)
        signsCloud2 = findViewById(R.id.bookCloud2)
        signsCloud3 = findViewById(R.id.bookCloud3)
        // A touch reports text contact to the presenter, and scroll changes drive the reveal of
        // the signs.
        scrollView = findViewById<ScrollView>(R.id.bookScrollView).apply {
            setOnTouchListener { v, event -> onScrollTouch(this@apply, v, event) }
            viewTreeObserver.addOnScrollChangedListener(::onSignsScroll)
        }
        starsContainer = findViewById(R.id.bookStarsContainer)
        scrollViewContent = findViewById(R.id.bookScrollViewContent)
        // observeLayout waits for the content height to settle, then caps it and fills the stars
        // background.
        observeLayout(scrollViewContent)
        // Back presses go to the presenter with the current player position instead of finishing
        // directly.
        onBackPressedDispatcher.addCallback(this) { onBackPressedCallback() }
    }

    private fun setupListeners() {
        presenter.view = this
    }

    /**
     * Below Android 13 (TIRAMISU) a denial shows the storage access message, and from 13 on it
     * shows the notification message. On both paths a grant calls presenter.onShareClick.
     */
    private fun setupNotificationLauncher() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            notificationLauncherLegacy =
                registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                    onNotificationResultFromSettings(it)
                }
        } else {
            notificationLauncher =
                registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                    onNotificationResult(it)
                }
        }
    }

    /**
     * The listener may be called off the main thread, so the control update is posted to the UI
     * thread while the error is logged at once.
     */
    private fun createPlayerErrorHandler() = object : PlayerEvents.Listener() {
        override fun onPlayerError(error: Throwable) {
            runOnUiThread {
                doOnPlayer { showControls() }
            }
            errorReporter.logThrowable(error)
        }
    }

    private fun onBackPressedCallback() {
        // getPlayerProgress returns 0 if no player has been bound yet.
        presenter.onBackPressed(getPlayerProgress())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_book, menu)
        // If the menu is null, no share item is found and shareMenuItem stays null.
        this.shareMenuItem = menu?.findItem(R.id.menuShare)
        return true
    }

    /**
     * The player is released and the error listener removed before the presenter is stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyPlayer()
        playerEvents.removeListener(playerErrorHandler)
        presenter.stop()
    }

    /**
     * The toolbar up arrow closes the whole book through closeSummary, not only the sheet.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                Analytics.logEvent("book_back_to_summary")
                closeSummary()
                true
            }

            R.id.menuShare -> {
                Analytics.logEvent("book_share_click")
                presenter.onShareClick()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // The position is reported to the presenter before the player is checked. A player that is
        // still playing then has its background music started.
        presenter.onPlaybackPaused(getPlaybackPosition())
        playBackgroundMusicIfPlaying()
    }

    override fun setBookTitle(title: String?) {
        setTitle(title)
    }

    /**
     * The Picasso path shows a placeholder and adds elevation to the cover only after a successful
     * load, so a failed load leaves the placeholder flat. The other path treats the string as a
     * local URI.
     */
    override fun loadCover(coverUrl: String, usePicasso: Boolean) {
        coverBackground.visibility = View.VISIBLE
        coverBackgroundStars.visibility = View.VISIBLE
        if (usePicasso) {
            Picasso.get()
                .load(coverUrl)
                .placeholder(R.drawable.ic_profile_placeholder)
                .into(cover, object : Callback {
                    override fun onSuccess() {
                        // applyDimension turns 20dp into pixels; at a density of 2.0 that is 40px.
                        cover.elevation =
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                20F,
                                resources.displayMetrics
                            )
                    }

                    override fun onError(e: Exception) {}
                })
        } else {
            cover.setImageURI(Uri.parse(coverUrl))
        }
    }

    /**
     * The author line is built by concatenation, so the lint check for text concatenation in
     * setText is suppressed.
     */
    @SuppressLint("SetTextI18n")
    override fun setAuthor(author: ContributorData) {
        // Without a website URL the link label is hidden and no click listener is attached to the
        // author container.
        val hasUrl = author.websiteUrl.isNotEmpty()
        authorName.text = resources.getString(R.string.book_author_by) + author.name
        authorUrl.visibility = if (hasUrl) View.VISIBLE else View.GONE
        if (hasUrl) {
            authorContainer.setOnClickListener {
                openAuthorLink(author, it)
            }
        }
        val avatarUrl = author.avatarUrl
        // A null or empty avatar URL falls back to the bundled default avatar.
        if (!avatarUrl.isNullOrEmpty()) {
            Picasso.get()
                .load(avatarUrl)
                .placeholder(R.drawable.ic_profile_placeholder)
                .into(authorAvatar)
        } else {
            authorAvatar.setImageResource(R.mipmap.ic_avatar_default)
        }
    }

    /**
     * The listener, data and audio service binding are all set up before the field is assigned.
     * Only after that assignment do doOnPlayer calls reach the player.
     */
    override fun setPlayerData(data: BookPlayerData) {
        val player = findViewById<PlayerView>(R.id.bookPlayer)
        player.listener = PlayerListener()
        player.setBookPlayerData(data)
        player.bindAudioService()
        this.player = player
        // Without the gift animation the player fades in at once; with it, showBookInfo fades it in
        // once the animation is almost done.
        if (!presenter.withGiftAnimation) {
            this.player.animateShowSummary()
        }
    }

    /**
     * With a loader, the controls stay hidden until hideLoading shows them. canClose is set to
     * false, so a back press from the summary sheet is ignored.
     */
    override fun showAudioMode(withLoader: Boolean) {
        doOnPlayer {
            if (withLoader) {
                hideControls(true)
            }
            setAutoScroll(true)
            switchToAudioMode()
        }
        canClose = false
    }

    override fun playAudio(file: File, autoStart: Boolean) = doOnPlayer {
        playFile(file, autoStart)
    }

    /**
     * Only TextViews that are direct children change. The textSize setter treats the number as
     * scaled pixels, and pages added later keep their own size.
     */
    override fun setFontSize(size: Int) {
        pagesContainer.children.filterIsInstance<TextView>().forEach {
            it.textSize = size.toFloat()
        }
    }

    /**
     * color is a resource id, resolved through getColor for each page.
     */
    override fun setTextColor(color: Int) {
        pagesContainer.children.filterIsInstance<TextView>().forEach {
            it.setTextColor(getColor(color))
        }
    }

    /**
     * New pages are added after any existing ones, and nothing is removed first.
     */
    override fun setPages(textViews: List<TextView>) {
        textViews.forEach(pagesContainer::addView)
    }

    /**
     * The share action appears, and the text and the player fade in over 600 ms.
     */
    override fun showBookInfo() {
        shareMenuItem?.isVisible = true
        scrollView.animateShowSummary()
        doOnPlayer { animateShowSummary() }
    }

    override fun hideSigns() {
        signs.visibility = View.GONE
    }

    /**
     * The same displayCrown flag controls both the quiz crown and the continuation crown.
     */
    override fun showMineBookState(displayCrown: Boolean) {
        signs.visibility = View.VISIBLE
        signsQuizCrown.updateVisibility(displayCrown, false)
        signsContinuationCrown.updateVisibility(displayCrown, false)
    }

    /**
     * Choosing "from beginning" seeks to 0, and choosing "continue" seeks to the given
     * progression. Both choices then start playback through playFrom.
     */
    override fun showRestartDialog(progression: Long) {
        Analytics.logEvent("book_restart_popup_display")
        DialogBuilder(this, 1)
            .setTitleRes(R.string.book_restart_popup_title)
            .setMessageRes(R.string.book_restart_popup_message)
            .setButton4(R.string.book_restart_popup_from_beginning) {
                restartFromBeginning()
            }
            .setButton1(R.string.book_restart_popup_continue) {
                continueFromProgress(progression)
            }
            .show()
    }

    /**
     * A null progression starts playback from the current position without seeking.
     */
    override fun playFrom(progression: Long?) = doOnPlayer {
        progression?.let {
            seekTo(it)
        }
        playPresenter()
    }

    override fun playBackgroundMusic() = doOnPlayer {
        playBackgroundMusic()
    }

    override fun showAudioPlayer() = doOnPlayer {
        switchToAudioMode()
    }

    override fun showAudioControls() = showAudioPlayer()

    /**
     * The text no longer scrolls with the audio and background music starts. canClose becomes
     * false until showSummary.
     */
    override fun showReadWithoutAudio() {
        doOnPlayer {
            setAutoScroll(false)
            startBackgroundMusic()
        }
        canClose = false
    }

    override fun showSilentPlayer() = doOnPlayer {
        switchToSilentMode()
    }

    /**
     * Confirming runs presenter.launchQuizIntent, and remaining is passed to the dialog unchanged.
     */
    override fun showQuizLocked(remaining: Int) {
        PurchaseWarningDialog.showPurchaseWarning(
            context = this,
            title = R.string.book_quiz_warning_title,
            firstWarning = R.string.book_quiz_warning_message,
            positiveButtonText = R.string.book_quiz_warning_button,
            remaining = remaining,
            origin = "quiz",
            handler = presenter::launchQuizIntent
        )
    }

    /**
     * Confirming opens the continuation loading screen for the current book id.
     */
    override fun showContinueLocked(remaining: Int) {
        PurchaseWarningDialog.showPurchaseWarning(
            context = this,
            title = R.string.book_continuation_warning_title,
            firstWarning = R.string.book_continuation_warning_message,
            positiveButtonText = R.string.book_continuation_warning_button,
            remaining = remaining,
            origin = "book_continuation",
            handler = this::startContinuationActivity
        )
    }

    /**
     * Replay restarts this screen for the given book id.
     */
    override fun showExistingContinuation(bookId: String) {
        DialogBuilder(this)
            .setTitleRes(R.string.book_dialog_title)
            .setMessageRes(R.string.book_remake_explanation)
            .setButton3(R.string.book_cancel_button)
            .setButton4(R.string.book_replay_click) { onReplayClick(bookId) }
            .show()
    }

    override fun startContinuationActivity() {
        startActivity(MagicianContinuationLoadingActivity.newIntent(presenter.bookId))
    }

    /**
     * A duration that arrives while the sheet is not added is dropped, not stored.
     */
    override fun showSynthesizedDuration(duration: String) {
        if (summaryFragment.isAdded) {
            summaryFragment.setDuration(duration)
        }
    }

    override fun showGiftAnimation() {
        // The book content stays hidden while the cover animation plays. It is revealed later by
        // showBookInfo.
        scrollView.visibility = View.INVISIBLE
        var animationAlmostDone = false
        findViewById<LottieAnimationView>(R.id.bookCoverAnimation).apply {
            addAnimatorUpdateListener { valueAnimator ->
                if (((valueAnimator.animatedValue as Float) * 100).toInt() >= 70 && !animationAlmostDone) {
                    presenter.onGiftAnimationAlmostDone()
                    fadeInOrOut(false)
                    animationAlmostDone = true
                }
            }
            visibility = View.VISIBLE
            playAnimation()
        }
    }

    /**
     * The back press becomes allowed again and background music starts before the sheet is shown.
     */
    override fun showSummary(bookId: String) {
        canClose = true
        playBackgroundMusic()
        try {
            // Drop a summary sheet left from an earlier display before showing it again
            supportFragmentManager.findFragmentByTag(SUMMARY_TAG)?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            // The same dialog instance gets the current book id each time. Any exception during
            // the transaction, such as showing after the state is saved, is swallowed and the
            // sheet is not shown.
            summaryFragment
                .withArguments {
                    putBookId(bookId)
                }
                .show(supportFragmentManager, SUMMARY_TAG)
        } catch (e: Exception) {
        }
    }

    override fun hideLoading() {
        doOnPlayer {
            showControls()
        }
    }

    override fun showPaymentRequired() {
        // Reading without audio leaves canClose false until the summary is shown again.
        playBackgroundMusic()
        showReadWithoutAudio()
        // "Continue" switches to silent reading through stopReading, and "purchase" opens the
        // purchase screen.
        DialogBuilder(this, 1)
            .setTitleRes(R.string.book_lesson_end_title)
            .setMessageRes(R.string.book_lesson_end_message)
            .setButton1(R.string.book_lesson_continue_button) { onContinueClick() }
            .setButton4(R.string.book_lesson_purchase_button) { onPurchaseClick() }
            .show()
    }

    override fun showUnavailable() {
        CustomSnackbar.makeInActivityWithColor(this, R.string.book_loading_error).show()
    }

    override fun showNoAudioError() {
        CustomSnackbar.makeInActivityWithColor(this, R.string.book_network_error).show()
    }

    override fun showVolumeWarning() {
        Toast.makeText(this, R.string.book_toast_error, Toast.LENGTH_LONG).show()
    }


    override fun showSynthesisError() {
        Analytics.logEvent("book_error")
        DialogBuilder(this)
            .setTitleRes(R.string.book_dialog_title)
            .setMessageRes(R.string.book_error_explanation)
            .setButton2(R.string.book_error_button)
            .show()
    }

    /**
     * Auto scroll stays off until showAudioMode turns it on again.
     */
    override fun disableAutoScroll() {
        doOnPlayer {
            setAutoScroll(false)
        }
        Analytics.logEvent("book_manual_scroll")
    }

    override fun shareText(message: String) {
        shareCover(message)
    }

    /**
     * The result comes back through quizLauncher to onQuizResult.
     */
    override fun startQuizActivity(intent: Intent) {
        quizLauncher.launch(intent)
    }

    private fun View.animateShowSummary() {
        fadeInOrOut(true, 600L)
    }

    private fun restartFromBeginning() {
        playFrom(0L)
        Analytics.logEvent("book_restart_popup_from_beginning")
    }

    private fun continueFromProgress(progression: Long) {
        playFrom(progression)
        Analytics.logEvent("book_restart_popup_continue")
    }

    /**
     * The presenter is told first, then the player switches to silent mode on the UI thread.
     */
    private fun stopReading() {
        presenter.onReadWithoutAudio()
        runOnUiThread {
            doOnPlayer { switchToSilentMode() }
        }
    }

    private fun destroyPlayer() = doOnPlayer {
        releasePlayer()
    }

    /**
     * The presenter is asked for background music only when a bound player reports that it is
     * playing.
     */
    private fun playBackgroundMusicIfPlaying() = doOnPlayer {
        if (isPlaying()) {
            presenter.playBackgroundMusic()
        }
    }

    private fun getPlayerProgress(): Long =
        if (::player.isInitialized) player.getPlaybackPosition() else 0L

    /**
     * Both position getters return 0 when no player is bound.
     */
    private fun getPlaybackPosition(): Long =
        if (::player.isInitialized) player.getPlaybackPosition() else 0L

    /**
     * player is assigned only in setPlayerData, so every player action before that is silently
     * dropped.
     */
    private fun doOnPlayer(action: PlayerView.() -> Unit) {
        if (::player.isInitialized) {
            player.action()
        }
    }

    /**
     * This runs on every scroll change. getHitRect gives the scroll view's bounds in its parent,
     * and getGlobalVisibleRect gives the visible part of the signs. intersect clips reportRect to
     * their overlap in place. For example, 250px showing of a 400px panel passes the half test,
     * because 250 ≥ 200.
     */
    private fun onSignsScroll() {
        val bookRect = Rect()
        scrollView.getHitRect(bookRect)
        val reportRect = Rect()
        signs.getGlobalVisibleRect(reportRect)
        val isVisible = reportRect.intersect(bookRect)
        if (reportRect.intersect(bookRect) && reportRect.height() >= signs.height / 2 && !signsShown) {
            Analytics.logEvent("book_signs_shown")
            signsShown = true
        }
        if (isVisible && !signsShown) {
            animateSign(signsCloud1, 200L, AnimationSpeed.MEDIUM)
            animateSign(signsCloud2, 50L, AnimationSpeed.SLOW)
            animateSign(signsCloud3, 100L, AnimationSpeed.FAST)
        }
    }

    /**
     * The sign moves horizontally from startX to the window width minus its own width, reversing
     * forever over the speed's duration. It also bobs 50px vertically over 10 s. With a 1080px
     * window, a 200px sign and a startX of 200, it travels from 200 to 880.
     */
    private fun animateSign(
        sign: View,
        startX: Long,
        speed: AnimationSpeed,
    ) {
        val xAnimator = ObjectAnimator
            .ofFloat(sign, "translationX", startX + 0f, getWindowSize().width.toFloat() - sign.width)
            .apply {
                duration = speed.duration
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }
        AnimatorSet()
            .apply {
                play(xAnimator)
                start()
            }
            .addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    animateSign(sign, startX, speed)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        // The random sign decides whether the first vertical swing goes down or up.
        val yPosition = 50F * (if (Random.nextBoolean()) 1F else -1F)

        val yAnimator = ObjectAnimator
            .ofFloat(sign, "translationY", 0F, -yPosition, 0F, yPosition, 0F)
            .apply {
                duration = 10000L
                repeatCount = ValueAnimator.INFINITE
            }
        AnimatorSet()
            .apply {
                play(yAnimator)
                start()
            }
    }

    /**
     * These are the durations of one horizontal sweep, in milliseconds.
     */
    private enum class AnimationSpeed(val duration: Long) {
        SLOW(15_000L),
        MEDIUM(10_000L),
        FAST(6_000L)
    }

    /**
     * Forward, rewind and pause report the position to the presenter, and progress drives the
     * scroll position.
     */
    private inner class PlayerListener : PlayerView.PlaybackListener {
        override fun onForward() = presenter.onProgressionUpdated(getPlayerProgress())

        override fun onRewind() = presenter.onProgressionUpdated(getPlayerProgress())

        override fun onPause() = presenter.onPlaybackPaused(getPlaybackPosition())

        override fun onProgress(scaledPosition: Float) {
            // The target is (content height − signs height − half the window height) ×
            // scaledPosition. With content of 5000, signs of 600 and a window of 2000, a position
            // of 0.5 gives 1700 and a position of 1.0 gives 3400.
            val targetScrollY = ((scrollView.getChildAt(0).height - signs.measuredHeight - getWindowSize().height / 2) * scaledPosition).toInt()
            scrollView.smoothScrollTo(0, targetScrollY)
        }

        override fun onPlayStopped() {
            presenter.startAudioIfNeeded()
        }

        override fun onCompletion() = presenter.onPlaybackCompleted()
    }

    /**
     * Each call adds one more looping star animation at 15% opacity, and observeLayout keeps
     * calling it until the container is tall enough.
     */
    private fun createStars(): LottieAnimationView = LottieAnimationView(this).also { star ->
        star.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
        )
        star.playAnimation()
        star.scaleType = ImageView.ScaleType.FIT_XY
        star.adjustViewBounds = true
        star.alpha = .15F
        star.setAnimation(R.raw.stars)
        star.repeatCount = ValueAnimator.INFINITE
        starsContainer.addView(star)
    }

    /**
     * It is assigned in setupLayout and receives the inset padding.
     */
    private lateinit var rootView: ViewGroup

    /**
     * The sheet is dismissed only while the activity is alive and the sheet is attached, and the
     * activity always finishes.
     */
    private fun closeSummary() {
        if (!this.isFinishing && !isDestroyed && !isChangingConfigurations && summaryFragment.isAdded) {
            summaryFragment.dismiss()
        }
        finish()
    }

    /**
     * Each sign button hides itself with an animation before it acts.
     */
    private fun onSignsContinueClick(sign: View) {
        sign.hideWithAnimation(true)
        presenter.onSignContinueClick()
    }

    private fun onSignsQuizClick(sign: View) {
        sign.hideWithAnimation(true)
        presenter.onQuizClick()
    }

    private fun onSignsHomeClick(sign: View) {
        sign.hideWithAnimation(true)
        Analytics.logEvent("book_story_home_click")
        closeSummary()
    }

    /**
     * Both the down and up events notify the presenter. If performClick returns true the touch is
     * consumed; otherwise the scroll view still handles it.
     */
    private fun onScrollTouch(
        view: View,
        v: View,
        event: MotionEvent,
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> presenter.onTextTouched()
        }
        return view.performClick()
    }

    /**
     * The click is logged with the author's name, and the tapped container hides itself with an
     * animation.
     */
    private fun openAuthorLink(author: ContributorData, view: View) {
        view.hideWithAnimation(true)
        val bundle = Bundle().putStringArg("value", author.name)
        Analytics.logEvent("book_author_click", bundle)
        try {
            playBackgroundMusic()
            // Failure to open the link, such as when no app can view the URL, is ignored after
            // the background music has already been started.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(author.websiteUrl)))
        } catch (e: Exception) {
            // Do nothing
        }
    }

    private fun onContinueClick() {
        stopReading()
    }

    private fun onPurchaseClick() {
        startActivity(PurchaseActivity.createIntent("magician"))
    }

    /**
     * The current instance finishes and a new one starts for the chosen book with default type and
     * no gift animation.
     */
    private fun onReplayClick(bookId: String) {
        finish()
        startActivity(createIntent(bookId))
    }

    private fun onQuizResult(resultCode: Int) {
        // Only result code 101 closes the book. Any other result from the quiz flow keeps it
        // open.
        if (resultCode == 101) {
            finish()
        }
    }

    /**
     * While the height does not shrink, the first five passes record it. The next pass caps
     * maxHeight at the largest height seen and removes the listener. Stars are then added until
     * their container is more than 500px taller than that height; content that settles at 3000 is
     * filled until the container exceeds 3500.
     */
    private fun observeLayout(view: ConstraintLayout) {
        var fixedHeight = 0
        var limit = 0
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Track the content height over a few layout passes, then cap it and fill the stars
                if (view.height >= fixedHeight && limit < 5) {
                    fixedHeight = view.height
                    limit += 1
                } else {
                    view.maxHeight = fixedHeight
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val starsContainerListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Passes that run before the stars container is measured are skipped.
                            if (starsContainer.measuredHeight != 0) {
                                if (fixedHeight + 500 > starsContainer.height) {
                                    createStars()
                                } else {
                                    starsContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            }
                        }
                    }
                    // Adding the first star requests a layout, and the stars listener carries on
                    // from that pass.
                    createStars()
                    starsContainer.viewTreeObserver.addOnGlobalLayoutListener(starsContainerListener)
                }
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * A grant goes straight to sharing. A denial offers to open the app settings.
     */
    private fun onNotificationResult(granted: Boolean) {
        if (granted) {
            presenter.onShareClick()
        } else {
            DialogBuilder(this, 1)
                .setTitleRes(R.string.book_dialog_title)
                .setMessageRes(R.string.book_notifications_access_required)
                .setButton3(R.string.book_permission_cancel)
                .setButton4(R.string.book_open_settings) { openAppSettings() }
                .show()
        }
    }

    private fun onNotificationResultFromSettings(granted: Boolean) {
        if (granted) {
            presenter.onShareClick()
        } else {
            DialogBuilder(this, 1)
                .setTitleRes(R.string.book_dialog_title)
                .setMessageRes(R.string.book_storage_access_required)
                .setButton3(R.string.book_permission_cancel)
                .setButton4(R.string.book_open_settings) { openAppSettings() }
                .show()
        }
    }

    /**
     * The cover's current bitmap is written as a JPEG at quality 90 to cache/images/image.jpg. The
     * file is then shared through FileProvider with a read grant. The authority string must match
     * the provider that the app declares.
     */
    private fun shareCover(message: String) {
        val imagePath = File(cacheDir, "images")
        val bookCoverFile = File(imagePath, "image.jpg")
        imagePath.mkdirs()
        bookCoverFile.deleteIfExists()

        FileOutputStream("$imagePath/image.jpg")
            .use { stream ->
                cover.drawable?.toBitmap()?.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            }

        if (bookCoverFile.exists()) {
            val screenShotImage: Uri? = FileProvider
                .getUriForFile(this, "com.bridano.lorvirio.fileprovider", bookCoverFile)
            val intent = Intent()
                .apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, message)
                    if (screenShotImage != null) {
                        putExtra(Intent.EXTRA_STREAM, screenShotImage)
                        type = "image/jpeg"
                    }
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            startActivity(Intent.createChooser(intent, "send"))
        }
    }

    private fun setupCoverTouch(cover: ImageView) {
        cover.setOnTouchListener { v, event -> onCoverTouch(v, event) }
    }

    /**
     * Only ACTION_DOWN starts a confetti burst, but every event is passed to performClick.
     */
    private fun onCoverTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                Analytics.logEvent("book_cover_click")
                cover.hideWithAnimation(true)
                // Let a confetti burst that has just started finish before restarting it
                if (confetti.frame != 0 && confetti.frame <= 20) return v.performClick()
                // The confetti is centred on the touch point and raised by the spaceSmall
                // dimension.
                val confettiOffset = v.resources.getDimension(R.dimen.spaceSmall)
                confetti.x = (event.rawX - confetti.width / 2)
                confetti.y = (event.rawY - confetti.height / 2 - confettiOffset)
                // nextInt excludes its upper bound, so the scale falls between 0.80 and 0.99 and
                // the rotation between 0 and 359 degrees.
                val scale = Random.nextInt(80, 100).toFloat() / 100
                val rotation = Random.nextInt(0, 360).toFloat()
                confetti.scaleX = scale
                confetti.scaleY = scale
                confetti.rotation = rotation
                confetti.visibility = View.VISIBLE
                confetti.frame = 0
                confetti.playAnimation()
            }
        }
        return v.performClick()
    }

    /**
     * setupUI creates one instance, so onBackInvoked starts false and, once set, stays set for the
     * activity's life.
     */
    private inner class SummaryListener(
        private var onBackInvoked: Boolean = false,
    ) : BookSummaryDialog.Listener {

        /**
         * Only a dismissal that did not come from an allowed back press notifies the presenter.
         */
        override fun onDismissed() {
            if (!onBackInvoked) {
                presenter.onSummaryDismissed()
            }
        }

        override fun onBackPressed() {
            if (canClose) {
                // This is set before closing so the onDismissed that follows does not also
                // notify the presenter.
                onBackInvoked = true
                closeSummary()
            }
        }

        /**
         * Choosing to read switches the player to silent mode through stopReading.
         */
        override fun onRead() {
            stopReading()
        }

        override fun onListen() {
            presenter.onListenClick()
        }
    }

}

/**
 * showSummary uses this tag to find and remove an earlier sheet before showing it again.
 */
private const val SUMMARY_TAG = "SUMMARY_BOTTOM_SHEET_TAG"
