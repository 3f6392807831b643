/*
 * A state that holds a failure cause at an ordinary version number.
 */
package store

class TerminalState(val cause: Throwable, version: Int) : ProfileState(version)
