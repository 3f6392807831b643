/*
 * A store that exposes a context flow and runs a block with a context value.
 */
package store

import kotlinx.coroutines.flow.Flow

interface Store {
    val context: Flow<Any?>

    suspend fun invokeWithContext(block: suspend (Any?) -> Any?): Any?
}
