/*
 * Keeps a SessionRepository and a ModelResolver as private properties and defines no members.
 */
package app.data

import app.domain.ModelResolver
import app.session.SessionRepository

class SessionBinder(private val sessionRepository: SessionRepository, private val modelResolver: ModelResolver) {
}
