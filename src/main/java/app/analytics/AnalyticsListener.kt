package app.analytics

import logging2.Logger

/** Bound in app.di2's mainModule as Analytics.Listener; nothing else names it. */
class AnalyticsListener(private val logger: Logger, private val enabled: Boolean) : Analytics.Listener
