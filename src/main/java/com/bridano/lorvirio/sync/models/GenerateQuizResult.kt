/*
 * Holds an id, quiz text and integer result from quiz generation.
 */
package com.bridano.lorvirio.sync.models

data class GenerateQuizResult(val id: String, val quiz: String, val result: Int)
