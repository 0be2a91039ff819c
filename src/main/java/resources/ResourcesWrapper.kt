package resources

import android.content.res.Resources

/** Bound in app.di2's resourcesModule; nothing else names it. */
interface ResourcesWrapper

class ResourcesWrapperImpl(private val resources: Resources) : ResourcesWrapper
