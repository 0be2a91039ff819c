/*
 * Turns a generated story result into a stored book with a single localization, then tells the
 * rest of the app. The localization is built first, with its pages split from the story text and
 * tied to a fresh localization id. It is then wrapped in a Book, and the Book is saved in one
 * explicit RealmHolder transaction. Only after the commit does the code broadcast an intent, bump
 * the magician count and, for a continuation, the continuation counter. Any exception is turned
 * into an Error result carrying the mapped message.
 */
package com.bridano.lorvirio.usecases

import android.content.Context
import android.content.Intent
import app.extensions.putBookId
import app.extensions.toRealmList
import app.mapper.Mapper
import app.mapper.StoryTextToPagesMapperData
import settings2.SettingsRepository
import time.DateTimeProvider
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Page
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookState
import com.bridano.lorvirio.models.enums.BookVisibility
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.sync.models.GenerateStoryResult
import kotlinx.coroutines.CoroutineDispatcher
import realm.RealmHolder
import java.util.UUID

class SaveGeneratedStory(
    private val context: Context,
    private val realmHolder: RealmHolder,
    private val dateTimeProvider: DateTimeProvider,
    private val settingsRepository: SettingsRepository,
    private val appLanguageProvider: Provider<Language>,
    private val magicianDataToTagsMapper: Mapper<MagicianData, String>,
    private val storyTextToPagesMapper: Mapper<StoryTextToPagesMapperData, List<Page>>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    private val incrementMagicianCount: SuspendUseCase<Unit?, Any?>,
    dispatcher: CoroutineDispatcher,
): UseCase<GenerateStoryResult, SaveGeneratedStoryResult>(dispatcher) {

    override suspend fun run(arg: GenerateStoryResult): SaveGeneratedStoryResult {
        return try {
            // The book id comes from the generation result, while the localization id is created
            // here.
            val bookId = arg.bookId
            // Random UUID whose first eight characters are replaced with "11111111"
            val bookLocalizationId = UUID.randomUUID().toString().replaceRange(0, 8, "11111111")
            val bookLocalization = BookLocalization().apply {
                this.id = bookLocalizationId
                this.bookId = bookId
                // The new localization id goes into the mapper input, so the pages it produces can
                // be tied to this localization before it is saved.
                this.pages = storyTextToPagesMapper.map(StoryTextToPagesMapperData(arg.story, bookLocalizationId)).toRealmList()
                this.title = arg.title.trim()
                this.summary = arg.summary.trim()
                this.language = appLanguageProvider.get().rawValue
                this.tags = magicianDataToTagsMapper.map(arg.magicianData)
                this.creationDate = dateTimeProvider.now()
                this.timestamp = dateTimeProvider.now()
                this.visibility = BookVisibility.PUBLIC.rawValue
                // For a continuation, this looks up the localization of the previous book and
                // stores its id. If there is no previous book, or no localization is found, the
                // field is set to an empty string.
                this.previousBookLocalizationId = arg.previousBookId?.let { previousBookId ->
                    getBookLocalization(previousBookId)?.id.orEmpty()
                }.orEmpty()
            }

            val book = Book().apply {
                this.id = bookId
                this.bookLocalizations = listOf(bookLocalization).toRealmList()
                this.coverUrl = "file://${arg.coverUri}"
                this.cost = CostType.FREE.rawValue
                this.timestamp = dateTimeProvider.now()
                this.state = BookState.NORMAL.rawValue
                this.category = BookCategory.MINE.rawValue
                this.trend = BookState.NORMAL.rawValue
                // Each theme id is taken from its magician step, and a step that is null leaves
                // its id null.
                this.heroMagicianThemeId = arg.magicianData.step1?.id
                this.locationMagicianThemeId = arg.magicianData.step2?.id
                this.objectMagicianThemeId = arg.magicianData.step3?.id
                // This is true only when step 1 is a custom hero row, not any other image theme
                // row.
                this.usedCustomHero = arg.magicianData.step1 is ThemeRow.ImageThemeRow.CustomHeroThemeRow
            }

            // If save throws, commit is skipped and the catch cancels the transaction and returns Error.
            realmHolder.beginTransaction()
            realmHolder.save(book)
            realmHolder.commitTransaction()

            // The broadcast carries the book id and is sent only after the commit has succeeded.
            context.sendBroadcast(Intent("com.bridano.lorvirio.ACTION_BOOK_DURATION_CHANGED").putBookId(arg.bookId))

            // Counters are bumped only once the book is committed, and the continuation count only
            // when previousBookId is set.
            incrementMagicianCount(null)
            if (arg.previousBookId != null) {
                settingsRepository.incrementStoryContinuationCount()
            }

            SaveGeneratedStoryResult.Success(arg.bookId)
        } catch (e: Exception) {
            realmHolder.cancelTransaction()
            // Nothing is rethrown, so callers learn of a failure only through the Error result and
            // its mapped text.
            SaveGeneratedStoryResult.Error(throwableToStringMapper.map(e))
        }
    }
}
