/*
 * Carries the story id for a request to continue a story.
 */
package com.bridano.lorvirio.sync.models

data class GenerateStoryContinuationData(val storyId: String)
