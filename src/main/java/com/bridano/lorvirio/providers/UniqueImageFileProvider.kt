/*
 * Each get returns a new, not-yet-created file path named by a random UUID inside a private
 * folder; the companion builds one for images with a Koin-resolved Context.
 */
package com.bridano.lorvirio.providers

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.File
import java.util.UUID

class UniqueImageFileProvider(
    private val context: Context,
    private val folder: String
) : Provider<File> {

    override fun get(): File = File(context.getDir(folder, Context.MODE_PRIVATE), UUID.randomUUID().toString())

    companion object : KoinComponent {

        fun provideImagesDirectory() = UniqueImageFileProvider(get(), "images")
    }
}
