package app.repository

/** Bound in app.di2's dataModule; nothing else names it. */
class SimpleRepository
