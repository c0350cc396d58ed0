/*
 * Wraps a suspending network call so that a failure reaches the caller as a result value instead
 * of an exception.
 */
package app.common.util

import com.app.data.model.NetworkResult

/** Runs the call; a call that throws becomes NetworkResult.Error. */
suspend fun <T> safeApiCall(call: suspend () -> NetworkResult<T>): NetworkResult<T> =
    try {
        call()
    } catch (e: Exception) {
        NetworkResult.Error(e)
    }
