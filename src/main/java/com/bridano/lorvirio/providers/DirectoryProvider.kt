/*
 * Wraps a fixed folder name so each get returns that private app directory; the companion resolves
 * the Context from Koin to build ready-made providers.
 */
package com.bridano.lorvirio.providers

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.File

class DirectoryProvider(private val context: Context, private val name: String) : Provider<File> {

    /**
     * Each call goes through getDir again, which creates the folder when it is missing.
     */
    override fun get(): File = context.getDir(name, Context.MODE_PRIVATE)

    companion object : KoinComponent {

        fun provideAudiosDirectory() = DirectoryProvider(get(), "audios")

        // The log folders that AnalyticsModule writes and LogFileFactory zips.
        fun analyticsDir() = DirectoryProvider(get(), "analytics")
        fun crashDir() = DirectoryProvider(get(), "crash")
        fun curlDir() = DirectoryProvider(get(), "curl")
    }
}
