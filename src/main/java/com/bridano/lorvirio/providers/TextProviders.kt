package com.bridano.lorvirio.providers

import android.content.Context
import androidx.annotation.StringRes
import app.di.DateFormats
import com.bridano.lorvirio.models.enums.StoryTextColor
import music.BackgroundMusic
import predicate.Predicate
import settings2.SettingsRepository
import time.DateTimeProvider

/** String resources joined by blank lines. */
class ConcatStringProvider(private val context: Context, @StringRes private vararg val parts: Int) : Provider<String> {
    override fun get() = parts.joinToString("\n\n") { context.getString(it) }
}

/** The diagnostics archive's name: the device and the time it was made. */
class ExportFileNameProvider(
    private val dateTimeProvider: DateTimeProvider,
    private val androidIdProvider: Provider<String>
) : Provider<String> {
    override fun get() = "LorviRio_${androidIdProvider.get()}_${DateFormats.formatterFor("yyyyMMdd_HHmmss").map(dateTimeProvider.now())}.zip"
}

/** The story text colors' names, in rawValue order. */
class ColorLabelsProvider(private val context: Context) : Provider<List<CharSequence>> {
    override fun get() = StoryTextColor.entries.sortedBy { it.rawValue }.map { it.name.lowercase().replace('_', ' ').replaceFirstChar(Char::uppercase) }
}

/** The background musics' names in index order; the Christmas one only in Christmas mode. */
class BackgroundMusicNamesProvider(
    private val context: Context,
    private val christmasModePredicate: Predicate<Unit?>
) : Provider<List<CharSequence>> {
    override fun get() = BackgroundMusic.entries
        .filter { it != BackgroundMusic.CHRISTMAS || christmasModePredicate.apply(null) }
        .map { it.label }
}

/** The raw audio of the background music chosen in the settings. */
class BackgroundMusicResProvider(private val settingsRepository: SettingsRepository) : Provider<Int> {
    override fun get() = settingsRepository.backgroundMusic.rawRes
}
