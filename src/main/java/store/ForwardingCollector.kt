/*
 * Passes each emitted value on unchanged to the wrapped collector, suspending while it does.
 */
package store

import kotlinx.coroutines.flow.FlowCollector

class ForwardingCollector(private val collector: FlowCollector<Any?>, val type: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(value)
    }
}
