package quiz.questions

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridano.lorvirio.R

/** The quiz's action in res/xml/quiz_graph.xml, written by hand in place of Safe-Args output. */
object QuizFragmentDirections {
    fun actionFragmentQuizToScore(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_quiz_to_score)
}
