package com.bridano.lorvirio.providers

import settings2.SettingsRepository

/**
 * The backend's base URL. It is a setting: the system property lorvirio.api.url when set (a run or a test points
 * it at this machine), else the debug menu's choice between production and preproduction.
 */
class ApiBaseUrlProvider(private val settingsRepository: SettingsRepository) : Provider<String> {

    override fun get(): String = System.getProperty(PROPERTY)
        ?: if (settingsRepository.isPreprodMode) PREPROD_URL else PROD_URL

    companion object {
        const val PROPERTY = "lorvirio.api.url"
        private const val PROD_URL = "https://api.service.example/api/"
        private const val PREPROD_URL = "https://apipp.service.example/api/"
    }
}
