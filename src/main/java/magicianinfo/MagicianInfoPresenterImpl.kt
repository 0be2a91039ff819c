package magicianinfo

import com.bridano.lorvirio.usecases.DeleteHeroUseCase
import kotlinx.coroutines.CoroutineDispatcher

/** Bound in app.di2's appModule; nothing else names it. */
interface MagicianInfoPresenter

class MagicianInfoPresenterImpl(private val deleteHero: DeleteHeroUseCase, private val dispatcher: CoroutineDispatcher) : MagicianInfoPresenter
