package app.mapping

/** Bound in app.di2's dataModule; nothing else names these. */
class StateHolder

class BaseService

class CombinedMapper(private val stateHolder: StateHolder, private val baseService: BaseService)
