package cache

import kotlinx.coroutines.CoroutineDispatcher

/** Bound in app.di2's appModule; nothing else names it. */
interface CacheCleaner

class CacheCleanerImpl(private val dispatcher: CoroutineDispatcher) : CacheCleaner
