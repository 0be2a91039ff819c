/*
 * Supplies Retrofit-backed API interfaces and an OkHttp builder through Koin factories, so each
 * injection creates new objects.
 */
package app.di2

import okhttp3.OkHttpClient

import app.di.GsonFactory
import app.di.RetrofitModule

import org.koin.dsl.module

import api.ApiService
import service.MagicianService
import api.PromoService

private val serviceModule = module {

    factory<OkHttpClient.Builder> {
        // A new builder each time keeps settings applied by one consumer from reaching another.
        OkHttpClient.Builder()
    }

    factory<ApiService> {
        // Each resolution builds its own Gson and Retrofit instance from RetrofitModule defaults
        // before creating the interface proxy.
        RetrofitModule
            .createRetrofitWithDefaults(GsonFactory.createIsoGson())
            .create<ApiService>(ApiService::class.java)
    }

    factory<MagicianService> {
        RetrofitModule
            .createRetrofitWithDefaults(GsonFactory.createIsoGson())
            .create<MagicianService>(MagicianService::class.java)
    }

    factory<PromoService> {
        RetrofitModule
            .createRetrofitWithDefaults(GsonFactory.createIsoGson())
            .create<PromoService>(PromoService::class.java)
    }
}

fun getServiceModule() = serviceModule
