package app.logs

import app.di.AnalyticsModule
import logging2.Logger

/** The readable trail of analytics events, kept in the analytics log files. */
class EventLog(private val logger: Logger) {
    fun append(line: String) {
        logger.log(line)
    }

    companion object {
        val instance by lazy { EventLog(AnalyticsModule.analyticsLog) }
    }
}
