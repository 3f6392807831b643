/*
 * Sends a request to an untyped target together with an untyped listener.
 */
package remote

interface RemoteRequest {
    fun sendRequest(target: Any?, listener: Any?)
}
