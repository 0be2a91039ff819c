package theme

import repository.ThemeRepository

/** Bound in app.di2's appModule; nothing else names it. */
interface ThemePresenter

class ThemePresenterImpl(private val themeRepository: ThemeRepository) : ThemePresenter
