/*
 * Checks the settings stack built from a broadcasting repository over a cache-clearing one over a
 * last-update-date one over plain preferences. A fresh install reads defaults, a date and values
 * written through the stack land in the same preferences, and a premium change is broadcast once
 * and clears the shared cache.
 */
package core

import android.app.Application
import android.content.Context
import app.di.ProviderModule
import com.bridano.lorvirio.models.enums.StoryTextColor
import java.time.LocalDateTime
import music.BackgroundMusic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings2.BroadcastingRepository
import settings2.CacheClearingRepository
import settings2.LastUpdateDateRepository
import settings2.PreferencesRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * All layers use the same preferences, so a value written through the stack can be read back
     * by a bare PreferencesRepository.
     */
    private val settings = BroadcastingRepository(app, CacheClearingRepository(LastUpdateDateRepository(PreferencesRepository(prefs), prefs, "books")))

    @Test
    fun aNewInstallStartsFromTheDefaultsAndKeepsTheLastUpdateDate() {
        assertEquals(BackgroundMusic.SLEEP, settings.backgroundMusic)
        assertEquals(StoryTextColor.WARM_GRAY, settings.storyTextColor)
        assertEquals(22, settings.fontSize)
        assertFalse(settings.isPremium)
        // No update date has been saved yet, so it reads as null.
        assertNull(settings.lastUpdateDate)

        val date = LocalDateTime.of(2024, 5, 1, 12, 30)
        settings.saveLastUpdateDate(date)
        settings.backgroundMusic = BackgroundMusic.CHRISTMAS
        assertEquals(date, settings.lastUpdateDate)
        // A fresh PreferencesRepository sees the value, so the stack wrote through to the
        // preferences.
        assertEquals(BackgroundMusic.CHRISTMAS, PreferencesRepository(prefs).backgroundMusic)
    }

    @Test
    fun aPremiumChangeIsBroadcastOnceAndClearsTheCaches() {
        // Puts an entry in the shared service cache so its removal can be seen.
        ProviderModule.cachedService.put("themes", String::class, listOf("cached"))
        settings.isPremium = true
        // The second write sets the same value, and the single expected broadcast shows that an
        // unchanged value is not broadcast again.
        settings.isPremium = true
        val sent = shadowOf(app).broadcastIntents.map { it.action }
        assertEquals(listOf(BroadcastingRepository.ACTION_PREMIUM_VERSION_CHANGED), sent)
        // The cached entry is gone after the premium change.
        assertNull(ProviderModule.cachedService.get("themes", String::class))
    }
}
