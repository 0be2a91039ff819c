/*
 * Declares SessionRepository, an interface with no members.
 */
package app.session

interface SessionRepository
