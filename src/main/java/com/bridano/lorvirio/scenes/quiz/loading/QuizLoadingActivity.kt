/*
 * Shows a loading screen while a quiz for one book is prepared, with an injected presenter doing
 * the work. onCreate registers this activity with the presenter, gives it the book id and starts
 * it, and onDestroy stops it. The presenter calls back showMagicianData, which configures a
 * LoadingFragment whose callbacks report back to the presenter or end in a result dialog. The
 * presenter also calls startQuiz, which opens QuizActivity and passes result code 101 on to this
 * activity's caller. Back press and the close button both go through onExit.
 */
package com.bridano.lorvirio.scenes.quiz.loading

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.annotation.StringRes
import app.ui.base.BaseActivity
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.loading.LoadingFragment
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.isGenerating
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.putMagicianData
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.quiz.QuizActivity
import com.bridano.lorvirio.utils.findOrAddFragment
import com.bridano.lorvirio.utils.finishWithResult
import com.bridano.lorvirio.utils.registerResultLauncher
import app.dialog.DialogBuilder
import app.extensions.getBookId
import app.extensions.putBookId
import ui.dialogs.MessageDialogs
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import app.quiz.loading.QuizLoadingPresenter
import app.quiz.loading.QuizLoadingView

class QuizLoadingActivity : BaseActivity(), QuizLoadingView {

    companion object : KoinComponent {

        /**
         * Builds the intent from the Context held in Koin and adds the book id, which onCreate
         * requires; without it onCreate throws.
         */
        fun createIntent(bookId: String): Intent =
            Intent(getKoin().get<Context>(), QuizLoadingActivity::class.java)
                .putBookId(bookId = bookId)
    }

    private lateinit var bookId: String

    val presenter: QuizLoadingPresenter by inject()

    /**
     * Receives QuizActivity's result; the data part is dropped and only the result code reaches
     * onActivityResult.
     */
    private val launcher = registerResultLauncher { resultCode, _ -> onActivityResult(resultCode) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_loading)
        setTitle(null)
        // @{ Navigation
        onBackPressedDispatcher.addCallback(this) { onBackPressedCallback() }
        // Navigation }@

        // @{ Presenter binding:
        presenter.accept(this)
        // Presenter binding }@

        bookId = intent?.getBookId() ?: error("missing bookId extra")
        // The presenter must have the book id before start() runs, and bookId is set before
        // startQuiz can read it.
        presenter.bookId = bookId
        presenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter after the activity is torn down, pairing with the accept and start
        // calls in onCreate.
        presenter.stop()
    }

    override fun startQuiz(quizId: String) {
        launcher.launch(QuizActivity.createIntent(bookId, quizId))
    }

    override fun showMagicianData(magicianData: MagicianData) {
        // Stores the data on this activity's own intent so it stays available to later reads of
        // that intent.
        intent?.let { intent -> intent.putMagicianData(magicianData) }

        // The safe cast means that a fragment of another type in loading_progress_host is left
        // unconfigured.
        val fragment = findOrAddFragment(fragmentId = R.id.loading_progress_host) { createLoadingFragment() }.let {
            it as? LoadingFragment
        }
        fragment?.let { loadingFragment ->
            loadingFragment.progressiveTitle = LoadingFragment.ProgressiveTitle(
                    first = R.string.quiz_progress_1,
                    midTime = R.string.quiz_progress_2,
                    final = R.string.quiz_progress_3
                )
            loadingFragment.speed = LoadingFragment.Speed.FAST
            loadingFragment.onStartGeneratingListener = {
                presenter.onStartGenerating()
            }
            // Success and failure both end in the same dialog; only the message differs.
            loadingFragment.connectionErrorHandler = { isSuccess ->
                onLoadingResult(isSuccess = isSuccess)
            }
        }
    }

    fun onCloseClick(view: View) {
        onExit()
    }

    private fun createLoadingFragment(): LoadingFragment =
        LoadingFragment()

    private fun onLoadingResult(isSuccess: Boolean) {
        showErrorDialog(
            message = if (isSuccess) R.string.common_generation_success else R.string.common_generation_fail
        )
    }

    /**
     * The dialog's only button finishes the activity, whatever message was shown.
     */
    private fun showErrorDialog(@StringRes message: Int) {
        DialogBuilder(context = this)
            .setTitleRes(title = R.string.common_try_again_title)
            .setMessageRes(message = message)
            .setButton4(resId = R.string.common_try_again_action) {
                finishOnClick()
            }
            .show()
    }

    private fun finishOnClick() {
        finish()
    }

    private fun onExit() {
        // A missing intent counts as not generating, so the activity finishes at once. While
        // generating, it finishes only from the dialog's callback.
        val generating = intent?.isGenerating() ?: false
        if (generating) {
            MessageDialogs.showGenericErrorDialog(this) { finishFromBack() }
        } else {
            finish()
        }
    }

    private fun finishFromBack() {
        finish()
    }

    private fun onBackPressedCallback() {
        onExit()
    }

    private fun onActivityResult(resultCode: Int) {
        // Only code 101 is forwarded; any other code, including a cancel, leaves this activity
        // open.
        if (resultCode == 101) {
            finishWithResult(result = 101)
        }
    }
}
