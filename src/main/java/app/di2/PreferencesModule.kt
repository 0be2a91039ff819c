/*
 * Registers Koin factories for the two deciders, so each injection builds a new instance; the
 * prompt decider takes its preferences, usage counter, clock and mapper from definitions in other
 * loaded modules.
 */
package app.di2

import android.content.SharedPreferences

import com.bridano.lorvirio.mappers.prompt.PromptConfigMapper

import org.koin.dsl.module

import decider.AppDecider
import decider.AppDeciderImpl
import prompt.PromptDecider
import prompt.PromptDeciderImpl
import app.usage.AppUsageCounter
import time.DateTimeProvider

private val preferencesModule = module {

    factory<AppDecider> {
        AppDeciderImpl()
    }

    factory<PromptDecider> {
        PromptDeciderImpl(
            sharedPreferences = get<SharedPreferences>(),
            appUsageCounter = get<AppUsageCounter>(),
            dateTimeProvider = get<DateTimeProvider>(),
            mapper = get<PromptConfigMapper>()
        )
    }
}

/**
 * Exposes the private module so it can be loaded into Koin.
 */
fun getPreferencesModule() = preferencesModule
