package com.bridano.lorvirio.system.preferences

import com.google.gson.reflect.TypeToken

// Gson type token for a map with string keys and arbitrary values.
internal class MapTypeToken : TypeToken<Map<String, *>>()
