/*
 * Loads one quiz by id and its questions from Realm inside realmExecutor and returns detached
 * copies as a QuizModel, or null when either part is absent.
 */
package com.bridano.lorvirio.usecases

import app.extensions.equalToString
import usecase.BlockingUseCase
import com.bridano.lorvirio.models.database.Quiz
import com.bridano.lorvirio.models.database.QuizQuestion
import io.realm.Realm
import io.realm.kotlin.where
import kotlinx.coroutines.CoroutineDispatcher
import selvibex.QuizModel
import realm.RealmExecutor

class GetQuizWithQuestions(
    private val realmExecutor: RealmExecutor,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<String, QuizModel?>(dispatcher) {
    override fun run(arg: String): QuizModel? {
        return realmExecutor.execute { realm -> loadQuizWithQuestions(arg, realm) }
    }

    private fun loadQuizWithQuestions(arg: String, realm: Realm): QuizModel? {
        // copyFromRealm turns the managed results into plain objects, so the returned model does
        // not depend on the live realm passed in here.
        val quiz = realm.where<Quiz>().equalToString(Quiz::id, arg).findFirst()
            ?.let(realm::copyFromRealm)
        val questions = realm.where<QuizQuestion>()
            .equalToString(QuizQuestion::quizId, quiz?.id)
            .findAll()
            .map(realm::copyFromRealm)

        // A quiz that exists but has no questions also yields null, as does an unknown id.
        return if (quiz != null && questions.isNotEmpty()) {
            QuizModel(
                quiz = quiz,
                questions = questions
            )
        } else {
            null
        }
    }
}
