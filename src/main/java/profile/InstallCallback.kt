/*
 * Receives an install result code with an optional cause, and a notice that the profile is
 * compressed.
 */
package profile

import java.io.Serializable

interface InstallCallback {
    fun onResultCode(code: Int, cause: Serializable?)

    fun logProfileCompressed()
}
