/*
 * Receives an SQL error with a details map, or a failure cause.
 */
package sql

import java.io.Serializable
import java.util.HashMap

interface ResultListener {
    fun reportSqlError(s: String?, map: HashMap<*, *>?)

    fun reportFailure(cause: Serializable)
}
