/*
 * Base of a closed set of states, each carrying a version number.
 */
package store

sealed class ProfileState(val version: Int)
