/*
 * Pairs a stored Quiz with its list of QuizQuestion rows.
 */
package selvibex

import com.bridano.lorvirio.models.database.Quiz
import com.bridano.lorvirio.models.database.QuizQuestion

data class QuizModel(
    val quiz: Quiz,
    val questions: List<QuizQuestion>
)
