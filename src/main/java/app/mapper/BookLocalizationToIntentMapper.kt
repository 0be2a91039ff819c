/*
 * Chooses the screen a book localization opens: the quiz itself when the localization has a quiz
 * id, otherwise the quiz loading screen for that book.
 */
package app.mapper

import android.content.Intent
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.scenes.quiz.QuizActivity
import com.bridano.lorvirio.scenes.quiz.loading.QuizLoadingActivity

class BookLocalizationToIntentMapper : Mapper<BookLocalization, Intent> {

    override fun map(arg: BookLocalization) = arg.quizId?.let {
        QuizActivity.createIntent(quizId = it, bookId = arg.bookId)
    } ?: QuizLoadingActivity.createIntent(bookId = arg.bookId)
}
