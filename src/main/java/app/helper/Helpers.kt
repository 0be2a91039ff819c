package app.helper

import android.content.Context

/** Bound in app.di2's dataModule; nothing else names these. */
class BasicHelper

class DefaultHelper

class ContextHelper(private val context: Context)
