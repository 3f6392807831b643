/*
 * Answers a command with a result, an error of code, message and details, or not implemented.
 */
package reply

interface Reply {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}
