/*
 * Carries the story id for a request to generate a quiz.
 */
package com.bridano.lorvirio.sync.models

data class GenerateQuizData(val storyId: String)
