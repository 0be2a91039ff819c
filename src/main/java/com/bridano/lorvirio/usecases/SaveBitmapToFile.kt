/*
 * Writes a bitmap as a JPEG at quality 100 into the file the provider supplies and returns that
 * file.
 */
package com.bridano.lorvirio.usecases

import android.graphics.Bitmap
import com.bridano.lorvirio.providers.Provider
import usecase.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher
import java.io.File

class SaveBitmapToFile(
    private val imageFileProvider: Provider<File>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Bitmap, File>(dispatcher) {

    public override fun run(args: Bitmap): File {
        val file = imageFileProvider.get()
        // `use` closes the stream even if compress throws.
        file.outputStream().use { args.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

}
