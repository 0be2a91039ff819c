/*
 * Stores a generated quiz inside one transaction opened on the Realm holder: a Quiz row, one
 * QuizQuestion per prompt with its mapped answers, and the quiz id on the matching
 * BookLocalization. After the commit, the quiz counter in settings is increased and Success is
 * returned. An exception cancels the transaction and comes back as an Error result carrying the
 * mapped message.
 */
package com.bridano.lorvirio.usecases

import app.extensions.createQuery
import app.extensions.equalToString
import app.extensions.toRealmList
import app.mapper.AnswerContainerToQuizAnswerMapperData
import app.mapper.Mapper
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Quiz
import com.bridano.lorvirio.models.database.QuizAnswer
import com.bridano.lorvirio.models.database.QuizQuestion
import usecase.UseCase
import io.realm.Realm
import kotlinx.coroutines.CoroutineDispatcher
import realm.RealmHolder
import realm.RealmExecutor
import settings2.SettingsRepository
import java.util.UUID

class SaveBookQuiz(
    private val realmHolder: RealmHolder,
    private val realmExecutor: RealmExecutor,
    private val settingsRepository: SettingsRepository,
    private val answerContainerToQuizAnswerMapper: Mapper<AnswerContainerToQuizAnswerMapperData, QuizAnswer>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    dispatcher: CoroutineDispatcher
) : UseCase<SaveGeneratedQuizData, SaveGeneratedQuizResult>(dispatcher) {

    public override suspend fun run(args: SaveGeneratedQuizData): SaveGeneratedQuizResult {
        try {
            realmHolder.beginTransaction()

            val quizObject = Quiz().apply {
                id = args.quizId
                isDone = false
            }

            realmHolder.insert(quizObject)

            args.quizData.questions.forEach { quizQuestion ->
                val questionId = UUID.randomUUID().toString()

                val quizQuestionObject = QuizQuestion().apply {
                    id = questionId
                    quizId = args.quizId
                    text = quizQuestion.prompt

                    answers = quizQuestion.answers
                        .map { AnswerContainerToQuizAnswerMapperData(answer = it, quizQuestionId = questionId) }
                        .map { quizAnswerMapperData -> answerContainerToQuizAnswerMapper.map(quizAnswerMapperData) }
                        .toRealmList()
                }

                realmHolder.insert(quizQuestionObject)
            }

            // The link is made before the commit; if no localization has this id, linking is
            // skipped silently and the quiz is saved unlinked.
            linkQuizToLocalization(args.bookLocalizationId, args.quizId)

            realmHolder.commitTransaction()

            // The quiz is counted only after a successful commit; an exception in any earlier step
            // skips the count.
            settingsRepository.incrementQuizCount()

            return SaveGeneratedQuizResult.Success
        } catch (e: Exception) {
            // Nothing of the quiz is kept: the open transaction is cancelled.
            realmHolder.cancelTransaction()
            return SaveGeneratedQuizResult.Error(error = throwableToStringMapper.map(e))
        }
    }

    private fun linkQuizToLocalization(bookLocalizationId: String, quizId: String) {
        realmExecutor.execute { findAndSetQuizId(bookLocalizationId, quizId, it) }
    }

    /**
     * Copies the found object out of Realm, sets quizId on the detached copy, then writes it back
     * by primary key with copyToRealmOrUpdate. Returns null when no localization has that id.
     */
    private fun findAndSetQuizId(bookLocalizationId: String, quizId: String, realm: Realm): BookLocalization? {
        return realm.createQuery(BookLocalization::class)
            .equalToString(BookLocalization::id, bookLocalizationId)
            .findFirst()
            ?.let { realm.copyFromRealm(it) }
            ?.also { it.quizId = quizId }
            ?.also { realm.copyToRealmOrUpdate(it) }
    }

}
