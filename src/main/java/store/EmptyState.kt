/*
 * The starting state, with version zero and no value.
 */
package store

object EmptyState : ProfileState(0)
