/*
 * Carries the story id for a request to generate audio.
 */
package com.bridano.lorvirio.sync.models

data class GenerateAudioData(val storyId: String)
