/*
 * Runs a quiz screen: it inflates the layout, starts decorative animations and attaches itself to
 * an injected presenter, which then drives it through the QuizView callbacks. Answer taps go from
 * the adapter to the presenter unless the answerLocked flag is set. Feedback in showAnswerValidity
 * dims and blurs the scene and plays a bear animation, whose completion advances the progress bar
 * and asks the presenter for the next question. Book and quiz ids come from the host activity's
 * intent, and the final valid-answer count is written back to that intent before navigating to the
 * score screen.
 */
package com.bridano.lorvirio.scenes.quiz.questions

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dispatchers.AppDispatchers
import app.extensions.clearImageState
import app.extensions.findNavController
import app.extensions.getBookId
import app.extensions.getQuizId
import app.extensions.updateVisibility
import app.extensions.navigateIfAt
import app.extensions.playWithCallback
import app.extensions.animateClick
import app.extensions.putQuizValidAnswersCount
import app.extensions.setBlurredBackground
import app.extensions.startFloatAnimation
import app.extensions.startRandomRotation
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.QuizAnswer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import quiz.questions.QuizAnswerAdapter
import quiz.questions.QuizFragmentDirections
import quiz.questions.QuizPresenterContract
import quiz.questions.QuizView

class QuizFragment : Fragment(), QuizView {
    private lateinit var rootView: View
    private lateinit var blurBackground: AppCompatImageView
    private lateinit var heroImageView: ImageView
    private lateinit var locationImageView: ImageView
    private lateinit var objectImageView: ImageView
    private lateinit var bearLottie: LottieAnimationView
    private lateinit var bearLottieExplosion: LottieAnimationView
    private lateinit var progressBar: ProgressBar
    private lateinit var question: TextView
    private lateinit var sunImageView: View
    private lateinit var star1ImageView: ImageView
    private lateinit var star2ImageView: ImageView
    private lateinit var star3ImageView: ImageView
    private lateinit var star4ImageView: ImageView
    private lateinit var star5ImageView: ImageView
    private lateinit var star6ImageView: ImageView
    private lateinit var recyclerView: RecyclerView
    /**
     * Injected lazily by Koin, so the presenter is first resolved in onViewCreated, when accept is
     * called.
     */
    val presenter: QuizPresenterContract by inject()

    private val answerAdapter = QuizAnswerAdapter()

    // Ignores answer taps while the answer feedback animation is running
    private var answerLocked: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // All view fields are assigned inside also, before the view is returned, so every later
        // callback assumes onCreateView has already run.
        return inflater.inflate(R.layout.fragment_quiz, container, false).also { view ->
            rootView = view.findViewById(R.id.quiz_fragment_root)
            blurBackground = view.findViewById(R.id.quiz_fragment_blur_background)
            heroImageView = view.findViewById(R.id.quiz_fragment_image_hero)
            locationImageView = view.findViewById(R.id.quiz_fragment_image_location)
            objectImageView = view.findViewById(R.id.quiz_fragment_image_object)
            bearLottie = view.findViewById(R.id.quiz_fragment_bear_lottie)
            bearLottieExplosion = view.findViewById(R.id.quiz_fragment_bear_lottie_explosion)
            progressBar = view.findViewById(R.id.quiz_fragment_progress)
            question = view.findViewById(R.id.quiz_fragment_question)
            sunImageView = view.findViewById(R.id.quiz_fragment_image_sun)
            star1ImageView = view.findViewById(R.id.quiz_fragment_image_star_1)
            star2ImageView = view.findViewById(R.id.quiz_fragment_image_star_2)
            star3ImageView = view.findViewById(R.id.quiz_fragment_image_star_3)
            star4ImageView = view.findViewById(R.id.quiz_fragment_image_star_4)
            star5ImageView = view.findViewById(R.id.quiz_fragment_image_star_5)
            star6ImageView = view.findViewById(R.id.quiz_fragment_image_star_6)
            sunImageView.startRandomRotation(30000)
            star1ImageView.startFloatAnimation()
            star2ImageView.startFloatAnimation()
            star3ImageView.startFloatAnimation()
            star4ImageView.startFloatAnimation()
            star5ImageView.startFloatAnimation()
            star6ImageView.startFloatAnimation()
            recyclerView = view.findViewById(R.id.quiz_fragment_recycler)
            recyclerView.layoutManager = LinearLayoutManager(requireActivity())
            // Taps reach the presenter only while unlocked; showAnswerValidity sets the lock, and
            // only the adapter's animation-end callback on the next line clears it.
            answerAdapter.setAnswerCallback { answer ->
                if (!answerLocked) presenter.onAnswerChecked(answer)
            }
            answerAdapter.setAnimationEndCallback { answerLocked = false }
            recyclerView.adapter = answerAdapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached and both ids are set before start(). A missing id extra throws
        // IllegalStateException, which fails view creation.
        presenter.accept(this)
        presenter.setBookId(activity?.intent?.getBookId() ?: throw IllegalStateException("missing bookId extra"))
        presenter.setQuizId(activity?.intent?.getQuizId() ?: throw IllegalStateException("missing quizId extra"))
        presenter.start()
        animateQuestionIn()
    }

    /**
     * The slide-in starts before the new text is set, so the text appears while the question fades
     * in from alpha 0.
     */
    override fun showQuestionText(text: String?) {
        animateQuestionIn()
        question.text = text
    }

    /**
     * Resets the bar to 0 with animation; advanceProgress then adds 1 per answered question, so
     * with max 5 the bar is full after the fifth answer.
     */
    override fun setMaxQuestions(max: Int) {
        progressBar.max = max
        progressBar.setProgress(0,true)
    }

    override fun showAnswers(answers: List<QuizAnswer>) {
        answerAdapter.setAnswers(answers)
    }

    /**
     * Locks answers, picks a dance or sleep animation from the result, dims the three theme images
     * to 0.3 and shows the blur; the completion callback undoes the dimming and blur, then moves
     * on.
     */
    override fun showAnswerValidity(isValid: Boolean) {
        answerLocked = true
        bearLottie.setAnimation(if (isValid) R.raw.bear_dance else R.raw.bear_zzz)
        heroImageView.alpha = 0.3f
        locationImageView.alpha = 0.3f
        objectImageView.alpha = 0.3f
        showBlurBackground()
        bearLottie.playWithCallback(true) {
            hideBlurBackground()
            heroImageView.alpha = 1.0f
            locationImageView.alpha = 1.0f
            objectImageView.alpha = 1.0f
            advanceProgress()
            presenter.onNextQuestion()
        }
        // The explosion plays only for a correct answer.
        if (isValid) {
            bearLottieExplosion.playWithCallback()
        }

        // The bear jumps 300 px down and goes invisible, then animates back to its previous offset
        // over 400 ms; for example, 0 becomes 300 and slides back to 0.
        bearLottie.translationY += 300f
        bearLottie.alpha = 0f

        bearLottie.animate()
            .translationY(bearLottie.translationY - 300f)
            .alpha(1f)
            .setDuration(400)
            .start()
        // The main bear animation is played 2000 ms after the slide-in starts.
        Handler(Looper.getMainLooper())
            .postDelayed({ bearLottie.playAnimation() }, 2000)
    }

    override fun showValidAnswersCount(validAnswersCount: Int) {
        // The count is stored on the activity's intent, not passed in the navigation action.
        activity?.intent?.putQuizValidAnswersCount(validAnswersCount)
        // If findNavController returns null, the safe call skips navigation; otherwise
        // R.id.fragment_quiz is passed as the expected current destination.
        findNavController()?.navigateIfAt(
            R.id.fragment_quiz,
            QuizFragmentDirections.actionFragmentQuizToScore()
        )
    }

    override fun showThemeImages(heroDrawableId: Int, locationDrawableId: Int, objectDrawableId: Int) {
        heroImageView.bindImage(heroDrawableId)
        locationImageView.bindImage(locationDrawableId)
        objectImageView.bindImage(objectDrawableId)
        // Reveal the theme images one after another
        CoroutineScope(AppDispatchers.main).launch {
            locationImageView.clearImageState()
            delay(300)
            heroImageView.clearImageState()
            delay(300)
            objectImageView.clearImageState()
        }
    }
    private fun advanceProgress() {
        // Adds one step with animation; ProgressBar caps progress at max.
        progressBar.setProgress(progressBar.progress + 1, true)
    }

    /**
     * Sets the drawable and a click animation, and returns the same ImageView through apply.
     */
    private fun ImageView.bindImage(drawableId: Int) = apply {
        setImageResource(drawableId)
        setOnClickListener { it.animateClick() }
    }

    private fun showBlurBackground() {
        blurBackground.setBlurredBackground(activity, rootView)
    }
    private fun hideBlurBackground() {
        blurBackground.updateVisibility(false, true)
    }
    private fun animateQuestionIn() {
        // The target is read after the shift, so adding 20 back returns to the starting offset;
        // from 0 it jumps to -20 and eases back to 0 over 500 ms.
        question.translationY -= 20f
        question.alpha = 0f

        question.animate()
            .translationY(question.translationY + 20f)
            .alpha(1f)
            .setDuration(500)
            .start()
    }
}
