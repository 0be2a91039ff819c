package stats

import kotlinx.coroutines.CoroutineDispatcher

/** Bound in app.di2's appModule; nothing else names it. */
interface StatsPresenter

class StatsPresenterImpl(private val dispatcher: CoroutineDispatcher) : StatsPresenter
