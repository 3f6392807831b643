/*
 * Holds the method name of a command, which may be null.
 */
package channel

class Command(val method: String?)
