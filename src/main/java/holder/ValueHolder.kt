/*
 * Wraps any value, null included; instances are made only through of.
 */
package holder

class ValueHolder private constructor(val value: Any?) {
    companion object {
        @JvmStatic
        fun of(value: Any?): ValueHolder {
            return ValueHolder(value)
        }
    }
}
