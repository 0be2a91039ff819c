/*
 * Shows a question's answers as rows that fade and slide in one after another, then hands the
 * clicked answer to a callback. setAnswers refills the list and raises the animating flag. The
 * last row's end action clears that flag and fires the animation-end callback. The adapter listens
 * for clicks on every row, reads the answer from the row's tag and ignores clicks until the
 * entrance animation finishes.
 */
package quiz.questions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.applyIf
import app.extensions.explodeOut
import app.extensions.shakeHorizontally
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.QuizAnswer
import org.koin.core.component.KoinComponent

class QuizAnswerAdapter : RecyclerView.Adapter<QuizAnswerAdapter.AnswerViewHolder>(), KoinComponent, View.OnClickListener {

    private val answers = mutableListOf<QuizAnswer>()

    /**
     * While true, onClick drops every click.
     */
    private var animating = false

    /**
     * Both callbacks default to no-ops, so the adapter works before the setters run; each setter
     * replaces the previous callback.
     */
    private var answerCallback: (QuizAnswer) -> Unit = {}
    private var animationEndCallback: () -> Unit = {}

    /**
     * With an empty list no position matches, so no end action is attached.
     */
    private fun isLastPosition(position: Int): Boolean {
        return position == itemCount - 1
    }

    /**
     * Star and circle share one drawable. Used both for the per-position look and for the
     * valid-answer highlight in onClick.
     */
    private fun applyStyle(
        holder: AnswerViewHolder,
        @DrawableRes starBackground: Int,
        @DrawableRes textBackground: Int,
        @ColorRes textColor: Int
    ) = with(holder) {
        starView.background = AppCompatResources.getDrawable(itemView.context, starBackground)
        circleView.background = AppCompatResources.getDrawable(itemView.context, starBackground)
        answerText.background = AppCompatResources.getDrawable(itemView.context, textBackground)
        answerText.setTextColor(ContextCompat.getColor(itemView.context, textColor))
    }

    // region Adapter methods

    fun setAnswers(answers: List<QuizAnswer>) {
        this.answers.clear()
        this.answers.addAll(answers)
        // Rebinds every row, so the staggered entrance animation replays for the whole list; clicks
        // stay blocked until the last row's end action, whether rows are created or rebound.
        animating = true
        notifyDataSetChanged()
    }

    fun setAnimationEndCallback(callback: () -> Unit) {
        animationEndCallback = callback
    }

    fun setAnswerCallback(callback: (QuizAnswer) -> Unit) {
        answerCallback = callback
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val answer = answers[position]

        // onClick finds the answer through this tag, so it must be set again on every bind of a
        // reused view.
        holder.itemView.tag = answer
        holder.answerText.text = answer.text

        // Only positions 0 to 2 get a style here.
        when (position) {
            0 -> applyStyle(holder, R.drawable.star_shape_1, R.drawable.message_shape_1, R.color.black87)
            1 -> applyStyle(holder, R.drawable.star_shape_2, R.drawable.message_shape_2, R.color.white)
            2 -> applyStyle(holder, R.drawable.star_shape_3, R.drawable.message_shape_3, R.color.standardPurple)
        }

        // Rows 0, 1 and 2 start after 200, 400 and 600 ms and each runs 250 ms, so a three-row
        // list ends at 850 ms.
        val animationDelay = (position + 1) * 200L

        // Every row, fresh or rebound, slides from -10f to 10f, a 20-pixel move.
        holder.itemView.translationY = -10f
        holder.itemView.alpha = 0f
        holder.itemView.animate()
            .translationY(10f)
            .alpha(1f)
            .setStartDelay(animationDelay)
            .setDuration(250)
            .applyIf(isLastPosition(position)) {
                withEndAction {
                    animationEndCallback()
                    animating = false
                }
            }
            .start()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        animating = true
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_quiz_answer, parent, false)
        // One listener serves all rows; the answer comes from the tag, not from the holder.
        view.setOnClickListener(this)
        return AnswerViewHolder(view)
    }

    override fun getItemCount(): Int = answers.size

    // endregion

    // region OnClickListener

    override fun onClick(v: View?) {
        if (animating || v == null) {
            return
        }
        val answer = v.tag as? QuizAnswer
        answer?.let { quizAnswer ->
            if (quizAnswer.isValid) {
                // A new holder is built only to find the row's child views and switch them to the
                // validation look.
                applyStyle(AnswerViewHolder(v), R.drawable.validation_shape_circle, R.drawable.validation_shape_message_0, R.color.green)
                v.explodeOut(true, 100) { answerCallback(quizAnswer) }
            } else {
                // In both branches the answer callback is passed to the effect extension rather
                // than called here.
                v.shakeHorizontally(50) { answerCallback(quizAnswer) }
            }
        }
    }

    // endregion

    class AnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val answerText: TextView = view.findViewById(R.id.answerText)
        val starView: View = view.findViewById(R.id.starView)
        val circleView: View = view.findViewById(R.id.circleView)
    }
}
