package com.bridano.lorvirio.providers

import android.content.Context
import app.di.DateFormats
import java.io.File
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import time.DateTimeProvider

/** One log file a day in a folder: <logType>_<yyyy-MM-dd>.log. */
class DatedLogFileProvider(
    private val directory: Provider<File>,
    private val logType: String,
    private val dateTimeProvider: DateTimeProvider
) : Provider<File> {
    override fun get() = File(directory.get(), "${logType}_${DateFormats.formatterFor("yyyy-MM-dd").map(dateTimeProvider.now())}.log")

    companion object : KoinComponent {
        fun create(directory: Provider<File>, logType: String) = DatedLogFileProvider(directory, logType, get())
    }
}

/** The app lifecycle log, one file kept in the app's files folder. */
class AppLifecycleFileProvider(private val context: Context) : Provider<File> {
    override fun get() = File(context.filesDir, "AppLifecycle.txt")

    companion object : KoinComponent {
        fun create() = AppLifecycleFileProvider(get())
    }
}
