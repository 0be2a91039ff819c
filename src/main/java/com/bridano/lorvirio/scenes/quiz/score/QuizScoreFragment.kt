/*
 * Shows the end-of-quiz result screen and acts as the view side of an injected QuizScorePresenter.
 * onCreateView inflates the layout, binds the lateinit views, starts the sun rotation and forwards
 * the two button clicks to the presenter. onViewCreated then attaches this view, passes the quiz
 * id and valid-answer count from the hosting activity's intent, and calls start. The presenter
 * drives the screen through showScore, goHome and replayQuiz, which rely on the views already
 * being bound.
 */
package com.bridano.lorvirio.scenes.quiz.score

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import dispatchers.AppDispatchers
import app.extensions.bounceScale
import app.extensions.getQuizId
import app.extensions.getQuizValidAnswersCount
import app.extensions.popBackOrFinish
import app.extensions.setOnClickAction
import app.extensions.startRandomRotation
import app.rating.Rating
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.utils.finishWithResult
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import quiz.score.QuizScorePresenter
import quiz.score.QuizScoreView

class QuizScoreFragment : Fragment(), QuizScoreView {

    private var scoreSubtitle: TextView? = null

    private lateinit var bearLottie: LottieAnimationView
    private lateinit var message: TextView
    private lateinit var homeButton: MaterialButton
    private lateinit var replayButton: MaterialButton
    private lateinit var starLeft: LottieAnimationView
    private lateinit var starCenter: LottieAnimationView
    private lateinit var starRight: LottieAnimationView
    private lateinit var confettiLeft: LottieAnimationView
    private lateinit var confettiCenter: LottieAnimationView
    private lateinit var confettiRight: LottieAnimationView
    private lateinit var sunImageView: View

    /**
     * Injected lazily by Koin, so it is first resolved in onCreateView when the button handlers
     * take its method references.
     */
    val presenter: QuizScorePresenter by inject()

    override fun showScore(score: Rating) {
        message.setText(
            when (score) {
                Rating.BAD, Rating.AVERAGE -> R.string.quizKeepTrying
                Rating.PERFECT -> {
                    bearLottie.playAnimation()
                    bearLottie.visibility = View.VISIBLE
                    R.string.quizCongrats
                }
            }
        )

        // Reveal one star (with confetti) per reached rating level, one after another
        CoroutineScope(AppDispatchers.main).launch {
            delay(700L)
            playAnimation(starLeft)
            playAnimation(confettiLeft)
            if (score == Rating.AVERAGE || score == Rating.PERFECT) {
                delay(700L)
                playAnimation(starCenter)
                playAnimation(confettiCenter)
            }
            if (score == Rating.PERFECT) {
                delay(700L)
                playAnimation(starRight)
                playAnimation(confettiRight)
            }
        }
    }

    private fun playAnimation(view: LottieAnimationView) {
        view.playAnimation()
    }

    override fun goHome() {
        // Finishes the hosting activity through finishWithResult with result code 101; it does
        // nothing while the fragment is detached.
        activity?.let { it.finishWithResult(result = 101) }
    }

    override fun replayQuiz() {
        // Leaves this screen through the popBackOrFinish extension so that the quiz can be played
        // again.
        popBackOrFinish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_quizz_score, container, false).apply {
        sunImageView = findViewById(R.id.sun)
        // Keeps the sun turning, with each rotation taking 30 seconds.
        sunImageView.startRandomRotation(duration = 30000L)
        scoreSubtitle = findViewById(R.id.score_title)
        bearLottie = findViewById(R.id.bear_lottie)
        bearLottie.setOnClickListener { bounceBear(it) }
        message = findViewById(R.id.message_textview)
        homeButton = findViewById(R.id.home_button)
        // Clicks go to the presenter as method references instead of being handled here.
        homeButton.setOnClickAction(presenter::onHomeClick)
        replayButton = findViewById(R.id.play_again_button)
        replayButton.setOnClickAction(presenter::onReplayClick)

        starLeft = findViewById(R.id.star_left)
        starLeft.setOnClickListener { bounceStarLeft(it) }
        starCenter = findViewById(R.id.star_center)
        starCenter.setOnClickListener { bounceStarCenter(it) }
        starRight = findViewById(R.id.star_right)
        starRight.setOnClickListener { bounceStarRight(it) }

        confettiLeft = findViewById(R.id.confetti_left)
        confettiCenter = findViewById(R.id.confetti_center)
        confettiRight = findViewById(R.id.confetti_right)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached and both values are set before start, so start can see them.
        presenter.accept(this)
        // A missing activity, intent or count falls back to zero valid answers.
        val validAnswersCount = activity?.intent?.getQuizValidAnswersCount() ?: 0
        presenter.setQuizNumber(validAnswersCount)
        // The quiz id has no default: error throws IllegalStateException and aborts view setup if
        // it is absent.
        val id = activity?.intent?.getQuizId() ?: error("missing quizId extra")
        presenter.setQuizId(id)

        presenter.start()
    }

    /**
     * These four helpers are identical, and each runs bounceScale on the tapped view.
     */
    private fun bounceBear(view: View) = view.bounceScale()
    private fun bounceStarLeft(view: View) = view.bounceScale()
    private fun bounceStarCenter(view: View) = view.bounceScale()
    private fun bounceStarRight(view: View) = view.bounceScale()
}
