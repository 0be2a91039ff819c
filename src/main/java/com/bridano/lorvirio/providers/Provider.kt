/*
 * Single-method supplier; out variance lets a Provider<File> serve where a Provider<Any> is
 * expected.
 */
package com.bridano.lorvirio.providers

interface Provider<out E> {

    fun get(): E
}
