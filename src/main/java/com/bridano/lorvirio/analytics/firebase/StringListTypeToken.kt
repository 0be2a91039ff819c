/*
 * Keeps the generic type `List<String>` for Gson, which type erasure would otherwise lose.
 */
package com.bridano.lorvirio.analytics.firebase

import com.google.gson.reflect.TypeToken

class StringListTypeToken internal constructor() : TypeToken<List<String>>()
