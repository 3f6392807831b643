/*
 * A mutable slot for one result, null until something sets it.
 */
package tasks

class ResultSink {
    var result: Any? = null
}
