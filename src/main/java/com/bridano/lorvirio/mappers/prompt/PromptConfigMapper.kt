/*
 * Turns a prompt type into the thresholds that decide when that prompt may appear. map looks up a
 * per-type remote config key and asks RemoteConfig to deserialize the JSON object there as
 * PromptConfig. If none comes back, it builds one from the private per-type default functions.
 * Each when covers both PromptType values without an else branch, so adding a type fails to
 * compile until every function handles it.
 */
package com.bridano.lorvirio.mappers.prompt

import com.google.gson.reflect.TypeToken
import config.RemoteConfig
import prompt.PromptType
import com.google.gson.annotations.SerializedName
import app.mapper.Mapper

class PromptConfigMapper(
    private val remoteConfig: RemoteConfig
) : Mapper<PromptType, PromptConfigMapper.PromptConfig> {

    /**
     * The SerializedName values must match the remote JSON keys. Nullable fields may be absent there.
     */
    data class PromptConfig(
        @SerializedName("min_launch_count") val minLaunchCount: Int,
        @SerializedName("min_days_after_1st_launch") val minDaysAfter1stLaunch: Int,
        @SerializedName("days_for_later_delay") val daysForLaterDelay: Int?,
        @SerializedName("days_for_not_again_delay") val daysForNotAgainDelay: Int,
        @SerializedName("min_read_books_count") val minReadBooksCount: Int?
    )

    private fun minDaysAfterFirstLaunch(promptType: PromptType): Int {
        return when (promptType) {
            PromptType.APP_REVIEW -> 2
            PromptType.MAGICIAN_THEME_PROMO -> 0
        }
    }

    /**
     * Both types default to null, so the later delay is set only when remote config supplies one.
     */
    private fun daysForLaterDelay(promptType: PromptType): Int? {
        return when (promptType) {
            PromptType.APP_REVIEW -> null
            PromptType.MAGICIAN_THEME_PROMO -> null
        }
    }

    private fun daysForNotAgainDelay(promptType: PromptType): Int {
        return when (promptType) {
            PromptType.APP_REVIEW -> 10
            PromptType.MAGICIAN_THEME_PROMO -> 10
        }
    }

    private fun minLaunchCount(promptType: PromptType): Int {
        return when (promptType) {
            PromptType.APP_REVIEW -> 10
            PromptType.MAGICIAN_THEME_PROMO -> 1
        }
    }

    private fun minReadBooksCount(promptType: PromptType): Int {
        return when (promptType) {
            PromptType.APP_REVIEW -> 0
            PromptType.MAGICIAN_THEME_PROMO -> 3
        }
    }

    /**
     * Example: with no remote value, APP_REVIEW yields PromptConfig(10, 2, null, 10, 0) and
     * MAGICIAN_THEME_PROMO yields PromptConfig(1, 0, null, 10, 3).
     */
    override fun map(arg: PromptType): PromptConfig {
        // The reflected type is handed to getObject along with the key.
        val token = object : TypeToken<PromptConfig>() {}.type
        // Each type has one fixed key, and it must match the remote config entry name.
        val key = when (arg) {
            PromptType.APP_REVIEW -> "app_review_incitation_prompt"
            PromptType.MAGICIAN_THEME_PROMO -> "magician_theme_promo_prompt"
        }
        // Built-in defaults are used when the remote config has no value for the key
        return remoteConfig.getObject<PromptConfig>(key, token) ?: PromptConfig(
            minLaunchCount(arg),
            minDaysAfterFirstLaunch(arg),
            daysForLaterDelay(arg),
            daysForNotAgainDelay(arg),
            minReadBooksCount(arg)
        )
    }
}
