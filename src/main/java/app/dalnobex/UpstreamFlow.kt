/*
 * Gives a flow of untyped values a name as the upstream flow type.
 */
package app.dalnobex

import kotlinx.coroutines.flow.Flow

typealias UpstreamFlow = Flow<Any?>
