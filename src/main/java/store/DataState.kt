/*
 * A state that carries a value at a given version.
 */
package store

class DataState(val value: Any?, version: Int) : ProfileState(version)
