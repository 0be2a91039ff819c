/*
 * Syncs books from the server into the local store when it is asked to or when the scheduler
 * allows it. fetchBooksAndSave saves contributors, deletes books marked deleted and saves normal
 * books in one transaction. It then notifies change observers and the listener. After a successful
 * fetch, sync records the sync date. Any exception cancels the transaction, is logged and passed
 * to the listener, and gives false. The settings hold the shared state: the last update date and
 * the forced-full-sync flag, which is cleared only after a successful fetch.
 */
package com.bridano.lorvirio.usecases

import api.ApiService
import app.book.sync.ExecutionTracker
import app.book.sync.SyncListener
import app.di.TaskScheduleModule
import app.extensions.createQuery
import app.extensions.deleteAllAndCount
import app.extensions.formatIsoUtc
import app.extensions.inStrings
import app.extensions.nullIfTrue
import notifier.ChangeNotifier
import app.domain.BookRepository
import settings2.SettingsRepository
import time.DateTimeProvider
import usecase.UseCase
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.enums.BookState
import com.bridano.lorvirio.models.enums.BookVisibility
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger
import realm.RealmExecutor
import realm.RealmHolder

class GetBooksFromServer(
	private val appLanguageProvider: Provider<Language>,
	private val apiService: ApiService,
	private val listener: SyncListener,
	private val realmHolder: RealmHolder,
	private val realmExecutor: RealmExecutor,
	private val errorLogger: Logger,
	private val bookRepository: BookRepository,
	private val settingsRepository: SettingsRepository,
	private val changeNotifier: ChangeNotifier,
	private val dateTimeProvider: DateTimeProvider,
	dispatcher: CoroutineDispatcher,
	private val scheduler: ExecutionTracker = TaskScheduleModule.getBooksFromServerTask()
) : UseCase<GetBooksFromServer.GetBooksFromServerData?, Boolean>(dispatcher) {

	override suspend fun suspendRun(arg: GetBooksFromServerData?): Boolean {
		// A null arg is an incremental sync, unless a full sync is forced below.
		val data = arg ?: GetBooksFromServerData()
		// Force a full sync when requested or when the local library is nearly empty
		data.ignoreLastSyncDate = settingsRepository.shouldForceFullSync || data.ignoreLastSyncDate || bookRepository.getLocalizationCount() < 10

		// A full sync bypasses the scheduler's check. The run is recorded before sync, so a failed
		// sync still counts as an execution.
		if (data.ignoreLastSyncDate || scheduler.canExecute(dateTimeProvider.now())) {
			scheduler.recordExecution(true, dateTimeProvider.now())
			return sync(data)
		}

		// A skipped sync also reports success.
		return true
	}

	private suspend fun fetchBooksAndSave(arg: GetBooksFromServerData?): List<Book> {
		val lastSyncDate = settingsRepository.lastUpdateDate
			.nullIfTrue(arg?.ignoreLastSyncDate == true)
			?.formatIsoUtc()

		// The request sends the app language and a visibility of BETA or PUBLIC, taken from the
		// beta-mode setting.
		val booksData = apiService.fetchBooks(lastSyncDate, getLanguageValue(), getVisibilityValue())

		realmHolder.beginTransaction()

		booksData.contributors.forEach {
			realmHolder.save(it)
		}

		// Deleted books are only removed by id and never saved.
		val toDelete = booksData.books.filter { it.state == BookState.DELETED.rawValue }.map { it.id }

		realmExecutor.execute { realm ->
			realm.createQuery(Book::class)
				.inStrings(Book::id, toDelete)
				.deleteAllAndCount()
		}

		// Books whose state is neither NORMAL nor DELETED are neither saved nor deleted.
		val updatedBooks = booksData.books.filter { it.state == BookState.NORMAL.rawValue }

		updatedBooks.forEach {
			realmHolder.save(it)
		}

		realmHolder.commitTransaction()

		// Observers are notified whenever the response has any books, even when it holds only
		// deletions.
		if (booksData.books.isNotEmpty()) changeNotifier.notifyChanged(Book::class)

		listener.onSyncFinished(arg?.isFirstSync == true, booksData.books.isNotEmpty())

		// An exception before this point leaves the forced-full-sync flag set, so the next run is
		// also a full sync.
		settingsRepository.shouldForceFullSync = false
		return booksData.books
	}

	private fun getVisibilityValue(): Int =
		(if (settingsRepository.isBetaMode) BookVisibility.BETA else BookVisibility.PUBLIC).rawValue

	private fun getLanguageValue() = appLanguageProvider.get().rawValue

	private suspend fun sync(arg: GetBooksFromServerData?): Boolean {
		try {
			listener.onSyncStarted()

			fetchBooksAndSave(arg)

			// The stored date uses localNow, while the scheduler is given now.
			updateLastSyncDate()

			return true
		} catch (exception: Exception) {
			// A write that failed leaves its transaction open: it is cancelled.
			realmHolder.cancelTransaction()
			errorLogger.logThrowable(exception)

			listener.onSyncError(exception)

			return false
		}
	}

	private fun updateLastSyncDate() {
		settingsRepository.saveLastUpdateDate(dateTimeProvider.localNow())
	}

	/**
	 * ignoreLastSyncDate is a var because suspendRun overwrites it. isFirstSync is only forwarded
	 * to onSyncFinished.
	 */
	data class GetBooksFromServerData(
		var ignoreLastSyncDate: Boolean = false,
		val isFirstSync: Boolean = false
	)
}
