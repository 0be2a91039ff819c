/*
 * Hosts a quiz inside a navigation host and is launched with the book id and quiz id as intent
 * extras. The close button and the system back press both open the same confirmation dialog.
 * Answering yes finishes with result code 101, and answering no leaves the quiz running.
 */
package com.bridano.lorvirio.scenes.quiz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.navigation.NavController
import app.ui.base.BaseActivity
import com.bridano.lorvirio.R
import com.bridano.lorvirio.utils.finishWithResult
import app.dialog.DialogBuilder
import app.extensions.putBookId
import app.extensions.putQuizId
import androidx.navigation.findNavController
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class QuizActivity : BaseActivity() {

    private lateinit var navController: NavController

    companion object QuizLauncher : KoinComponent {

        /**
         * Both ids are stored in the intent extras through putQuizId and putBookId.
         */
        fun createIntent(bookId: String, quizId: String) =
            Intent(get<Context>(), QuizActivity::class.java)
                .putQuizId(quizId)
                .putBookId(bookId)
    }

    fun onCloseClick(view: View) = showExitDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        title = null
        setSupportActionBar(findViewById(R.id.activity_quiz_toolbar))

        val navHostFragment = findViewById<View>(R.id.activity_quiz_fragment_nav_host)
        navController = navHostFragment.findNavController()

        // Manage back press
        onBackPressedDispatcher.addCallback(
            this //your activity
        ) { showExitDialog() }
    }

    private fun showExitDialog() {
        // Only "yes" finishes, passing 101 to finishWithResult; "no" is the default button.
        DialogBuilder(this, 1).setTitleRes(R.string.quiz_exit_title)
            .setMessageRes(R.string.quiz_exit_message)
            .setButton1(R.string.yes) { finishWithResult(result = 101) }
            .setButton2Default(R.string.no)
            .show()
    }
}
