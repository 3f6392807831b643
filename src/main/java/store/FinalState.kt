/*
 * A state holding a cause at version Int.MAX_VALUE, above every other version.
 */
package store

class FinalState(val cause: Throwable) : ProfileState(Int.MAX_VALUE)
