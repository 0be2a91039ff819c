package mainscreen

import kotlinx.coroutines.CoroutineDispatcher
import settings2.SettingsRepository

/** Bound in app.di2's appModule; nothing else names it. */
interface MainScreenPresenter

class MainScreenPresenterImpl(private val settingsRepository: SettingsRepository, private val dispatcher: CoroutineDispatcher) : MainScreenPresenter
