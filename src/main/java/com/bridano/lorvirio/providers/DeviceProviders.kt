package com.bridano.lorvirio.providers

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.media.AudioManager
import android.os.Environment
import android.provider.Settings
import com.bridano.lorvirio.models.enums.Language
import java.io.File
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** The device's Android ID, the app's device identifier for the backend. */
class AndroidIdProvider(private val context: Context) : Provider<String> {
    @SuppressLint("HardwareIds")
    override fun get(): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}

/** The app language: the device language when the app has it, English otherwise. */
class LanguageProvider : Provider<Language> {
    override fun get(): Language {
        val locale = Locale.getDefault()
        return when (locale.language) {
            "fr" -> Language.FR
            "de" -> Language.DE
            "es" -> Language.ES
            "it" -> Language.IT
            "pt" -> Language.PT
            "zh" -> if (locale.script == "Hant" || locale.country in setOf("TW", "HK", "MO")) Language.TRADITIONAL_CHINESE else Language.SIMPLIFIED_CHINESE
            "ru" -> Language.RU
            "ar" -> Language.AR
            "cs" -> Language.CZ
            else -> Language.EN
        }
    }
}

/** The two-letter code of the app language, e.g. "fr". */
class LanguageCodeProvider(private val languageProvider: Provider<Language>) : Provider<String> {
    override fun get() = when (languageProvider.get()) {
        Language.SIMPLIFIED_CHINESE, Language.TRADITIONAL_CHINESE -> "zh"
        Language.CZ -> "cs"
        else -> languageProvider.get().name.lowercase()
    }
}

/** The BCP 47 tag of the resources' locale, e.g. "fr-FR". */
class LanguageTagProvider(private val resources: Resources) : Provider<String> {
    override fun get(): String = resources.configuration.locales[0].toLanguageTag()
}

/** The name of the resources' language, in that language. */
class DisplayLanguageNameProvider(private val resources: Resources) : Provider<String> {
    override fun get(): String = resources.configuration.locales[0].let { it.getDisplayLanguage(it) }
}

class LocaleResourcesProvider(private val context: Context) : Provider<Resources> {
    override fun get(): Resources = context.resources
}

/** The device's music volume in percent of its maximum. */
class VolumePercentProvider(private val context: Context) : Provider<Int> {
    override fun get(): Int {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        return if (max == 0) 0 else audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max
    }
}

/** The app's store page, shared with a book. */
class PlayStoreUrlProvider(private val context: Context) : Provider<String> {
    override fun get() = "https://play.google.com/store/apps/details?id=${context.packageName}"
}

/** No ad unit: the app shows no ads here. */
class AdUnitIdProvider(private val context: Context) : Provider<String> {
    override fun get() = ""
}

class DownloadsPathProvider : Provider<File> {
    override fun get(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
}

/** A file of the given name in the app's cache folder, for exports shared from there. */
class TempFileProvider(private val context: Context, private val name: String) : Provider<File> {
    override fun get() = File(context.cacheDir, name)

    class Factory : KoinComponent {
        fun create(name: String) = TempFileProvider(get(), name)
    }

    companion object {
        val factory = Factory()
    }
}
